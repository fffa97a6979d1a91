/*
 * Passes only for a mob caster that has a tracked location. It passes when the squared distance
 * between that location and the mob's current position falls in the configured range, which is
 * parsed once at construction.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Ashijin", name = "distanceFromTrackedLocation", aliases = "distanceFromTL", description = "Tests if the caster is within a certain distance of its tracked location.")
public class DistanceFromTrackedLocationCondition extends SkillCondition implements ICasterCondition {
	
	@MythicField(
			name = "distance",
			aliases = "d",
			description = "The distance to match"
			)
	protected RangedDouble distance;

	public DistanceFromTrackedLocationCondition(String line, MythicLineConfig mlc) {
		super(line);
		
		String d = mlc.getString(new String[]{"distance", "d"}, conditionVar);
		// Bounds are compared against squared distance, so matching within 3 blocks needs a range
		// reaching 9.
		this.distance = new RangedDouble(d, true);
	}

	@Override
	public boolean check(SkillCaster caster) {
		// A caster that is not a mob, or a mob with no tracked location, fails the condition.
		if (caster instanceof ActiveMob) {
			final ActiveMob activeMob = ((ActiveMob) caster);
			if (activeMob.getTrackedLocation() != null) {
				double diffSq = (float) activeMob.getTrackedLocation().distanceSquared(activeMob.getLocation());
				return this.distance.equals(diffSq);
			}
		}
		return false;
	}

}
