/*
 * Tests whether a mob can see the entity it is currently targeting, using the server's
 * line-of-sight check between the two. Entities that are not mobs pass, while a mob with no target
 * fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicCondition(
        author = "CoreDev",
        name = "targetInLineOfSight",
        aliases = { },
        description = "Tests if the target has line of sight to their target"
)
public class TargetInLineOfSightCondition extends SkillCondition implements IEntityCondition {

    public TargetInLineOfSightCondition(String line, MythicLineConfig mlc) {
        super(line);

    }

    @Override
    public boolean check(AbstractEntity entity) {

        // Only Bukkit Mob instances have a target. Any other entity falls through to the final
        // return and passes.
        if (entity.getBukkitEntity() instanceof Mob mob) {

            LivingEntity target = mob.getTarget();
            if (target == null) {
                MythicLogger.debug(DebugLevel.CONDITION, "Entity does not have a target");
                return false;
            }

            // The result comes straight from Mob.hasLineOfSight and is logged with both entity ids
            // before it is returned.
            boolean hasLineOfSight = mob.hasLineOfSight(target);
            MythicLogger.debug(DebugLevel.CONDITION, "{0} LOS to {1} == {2}", entity.getUniqueId(), target.getUniqueId(), hasLineOfSight);
            return hasLineOfSight;
        } else {
            MythicLogger.debug(DebugLevel.CONDITION, "Entity is not a mob");
        }

        return true;
    }
}
