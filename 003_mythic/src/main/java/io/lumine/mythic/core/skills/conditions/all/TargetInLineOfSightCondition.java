/*
 * Passes when a Mob has line of sight to its current target. Entities that are not Mobs pass
 * automatically. A Mob without a target fails. On Folia, when the current thread does not own the
 * mob's region, the check runs on the mob's scheduler and the caller blocks on join until it
 * returns.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicCondition(
        author = "Torvald",
        name = "targetInLineOfSight",
        aliases = {},
        description = "Tests if the target has line of sight to their target"
)
public class TargetInLineOfSightCondition extends SkillCondition implements IEntityCondition {

    public TargetInLineOfSightCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Non-Mob entities skip the line-of-sight test and return true, as the debug line below
        // records.
        if (entity.getBukkitEntity() instanceof Mob) {
            Mob mob = (Mob) entity.getBukkitEntity();
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(mob)) {
                Boolean result = Schedulers.of(mob).supply(() -> checkTargetLineOfSight(entity, mob)).join();
                // A null result from the scheduled task counts as no line of sight.
                return result != null ? result : false;
            }
            return checkTargetLineOfSight(entity, mob);
        }

        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Entity is not a mob");
        return true;
    }

    private boolean checkTargetLineOfSight(AbstractEntity entity, Mob mob) {
        LivingEntity target = mob.getTarget();
        // A Mob with no current target fails rather than passing.
        if (target == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Entity does not have a target");
            return false;
        }

        // The result is logged together with both UUIDs before it is returned, so condition
        // debugging shows which entities were compared.
        boolean bool = mob.hasLineOfSight(target);
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "{0} LOS to {1} == {2}", entity.getUniqueId(), target.getUniqueId(), bool);

        return bool;
    }
}
