/*
 * Compares a level against a configured range, using the caster's level when run as a caster
 * condition and the MythicMob instance's level when run on an entity. Both paths share matches,
 * which treats a single whole-number level more loosely than a range.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
		author = "Brevik",
		name = "level",
		aliases = {},
		description = "Checks the target MythicMob's level"
)
public class LevelCondition extends SkillCondition implements ICasterCondition, IEntityCondition {
	
	@MythicField(
					name = "level",
					aliases = {"l"},
					description = "The level range to match"
			)
	private final RangedDouble data;

	public LevelCondition(String line, MythicLineConfig config) {
		super(line);		
		// The range text comes from level or l, falling back to the inherited conditionVar.
		this.data = new RangedDouble(config.getString(new String[] {"level", "l"}, conditionVar));
	}

	@Override
	public boolean check(AbstractEntity target) {
		if (getPlugin().getMobManager().isActiveMob(target)) {
			return matches(getPlugin().getMobManager().getMythicMobInstance(target).getLevel());
		}
		// Entities that are not active MythicMobs have no level here, so the condition lets them
		// pass.
		return true;
	}

	@Override
	public boolean check(SkillCaster caster) {
		return matches(caster.getLevel());
	}

	private boolean matches(double level) {
		// Math.rint(min) == min detects a whole-number value, e.g. level=5 parses to min 5.0; a
		// caster level of 5.8 then truncates to 5 and matches, while 6.0 does not.
		if (data.getOperation() == RangedDouble.Operation.EQUALS && data.getMin() == Math.rint(data.getMin())) {
			// If the provided level was a single integer (rather than a range or decimal), check for caster level with integer rounding
			return (int) level == (int) data.getMin();
		} else {
			// Ranges and decimal values use the RangedDouble comparison on the untruncated level.
			return data.equals(level);
		}
	}
}
