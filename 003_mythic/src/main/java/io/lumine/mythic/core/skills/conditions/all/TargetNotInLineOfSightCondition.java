/*
 * Passes when a Creature has a current target that it cannot see. Entities that are not Creatures
 * pass automatically. A Creature without a target fails. On Folia, when the current thread does
 * not own the creature's region, the test runs on the creature's scheduler and the caller blocks
 * on join until it returns.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Creature;

@MythicCondition(
        author = "Torvald",
        name = "targetNotInLineOfSight",
        aliases = {},
        description = "Tests if the target doesn't have line of sight to their target"
)
public class TargetNotInLineOfSightCondition extends SkillCondition implements IEntityCondition {

    public TargetNotInLineOfSightCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Non-creatures return true before the cast to Creature, so the cast below only ever sees
        // creatures.
        if (!entity.isCreature()) {
            return true;
        }

        Creature c = (Creature) entity.getBukkitEntity();
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(c)) {
            Boolean result = Schedulers.of(c).supply(() -> checkNotInLineOfSight(c)).join();
            // A null result from the scheduled task counts as not passing.
            return result != null ? result : false;
        }
        return checkNotInLineOfSight(c);
    }

    private boolean checkNotInLineOfSight(Creature c) {
        // With no target, this check fails, just as the line-of-sight check does. A targetless
        // creature therefore fails both conditions.
        if (c.getTarget() == null) {
            return false;
        }

        // The line-of-sight result is negated, so a target the creature can see makes the
        // condition fail.
        return !c.hasLineOfSight(c.getTarget());
    }
}
