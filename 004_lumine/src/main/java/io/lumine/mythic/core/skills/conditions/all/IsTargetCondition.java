/*
 * Comparison condition that passes when the caster is a Bukkit Mob whose current target has the
 * same UUID as the compared entity; casters that are not mobs always fail.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicCondition(
        author="Kestrel",
        name="target",
        aliases = { "isTarget" },
        description="Checks if the target entity is the current target of the caster mob"
)
public class IsTargetCondition extends SkillCondition implements IEntityComparisonCondition {

	public IsTargetCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity, AbstractEntity target) {
		// We only care if the caster is a Mob
		if (entity.getBukkitEntity() instanceof Mob mob) {
            LivingEntity mobTarget = mob.getTarget();
            // A mob with no target yields false; otherwise identity is decided by UUID alone, not
            // by object equality.
            return mobTarget != null && mobTarget.getUniqueId().equals(target.getUniqueId());
		}
		// Neither condition satisfied
		return false;
	}
}
