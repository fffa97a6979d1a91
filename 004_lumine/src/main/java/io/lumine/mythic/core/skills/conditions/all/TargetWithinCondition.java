/*
 * Tests whether a mob's current target is closer than a configured distance, the counterpart of
 * targetnotwithin with a strict less-than. The distance placeholder is resolved on each check,
 * squared, and compared with the squared distance from mob to target. On Folia, when another
 * region owns the mob, the comparison runs on the mob's scheduler and the calling thread waits on
 * join.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Mob;

@MythicCondition(
        author = "CoreDev",
        name = "targetWithin",
        aliases = { },
        description = "Tests if the target's target is within a certain distance"
)
public class TargetWithinCondition extends SkillCondition implements ISkillMetaComparisonCondition {

    @MythicField(
            name = "distance",
            aliases = { "d" },
            description = "Distance to check"
    )
    private PlaceholderDouble distance;

    public TargetWithinCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The default of 0 squares to 0, and no squared distance is below 0, so with no distance
        // set every target fails.
        distance = mlc.getPlaceholderDouble(new String[] {"distance", "d"}, "0", conditionVar);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity entity) {
        // Non-mobs pass without the distance being read.
        if (!entity.isMob()) {
            return true;
        }

        double d = distance.get(meta, entity);
        // Example: distance 4 gives 16. A target 3 blocks away has squared distance 9, below 16,
        // so it passes, while one exactly 4 blocks away gives 16 and fails.
        double dSq = d*d;
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
            return Schedulers.of(entity.getBukkitEntity()).supply(() -> {
                // The cast happens inside the task, so the entity is read on the thread of its
                // owning region.
                Mob c = (Mob) entity.getBukkitEntity();
                if (c.getTarget() == null) return false;
                if (c.getTarget().getWorld().equals(c.getWorld())) {
                    return c.getTarget().getLocation().distanceSquared(c.getLocation()) < dSq;
                } else {
                    return false;
                }
            }).join();
        } else {
            Mob c = (Mob) entity.getBukkitEntity();
            // A missing target fails, and a target in another world falls through to the final
            // false.
            if (c.getTarget() == null) return false;
            if (c.getTarget().getWorld().equals(c.getWorld())) {
                return c.getTarget().getLocation().distanceSquared(c.getLocation()) < dSq;
            }
        }
        return false;
    }
}
