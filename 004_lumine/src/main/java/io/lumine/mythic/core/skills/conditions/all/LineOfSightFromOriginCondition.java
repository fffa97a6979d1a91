/*
 * Passes when a living target can see the skill's origin point, after rejecting missing, invalid,
 * dead or cross-world targets and missing origins.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author="Verdant", name="lineOfSightFromOrigin", aliases= {"inlineofsightfromorigin"}, description="Tests if the target is within line of sight of the origin")
public class LineOfSightFromOriginCondition extends SkillCondition implements ISkillMetaComparisonCondition {

	public LineOfSightFromOriginCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
		// meta may be null here, in which case origin becomes null and the guard below fails the
		// check.
		AbstractLocation origin = meta == null ? null : meta.getOrigin();
		if (target == null || !target.isLiving() || !target.isValid() || target.isDead() || origin == null
				|| origin.getWorld() == null || !origin.getWorld().equals(target.getWorld())) return false;

		// The sight line is traced from the target toward the origin, not from the caster.
		return target.hasLineOfSight(origin);
	}
	
}
