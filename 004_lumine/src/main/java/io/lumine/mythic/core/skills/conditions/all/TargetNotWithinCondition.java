/*
 * Tests whether a mob's current target is farther away than a configured distance. The distance
 * placeholder is resolved on each check against the skill metadata, squared, and compared with the
 * squared distance between mob and target, which avoids a square root. On Folia, when the calling
 * thread does not own the mob's region, the same test runs on the mob's own scheduler and the
 * caller blocks on the result.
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
        name = "targetnotwithin",
        aliases = { },
        description = "Tests if the target's target is not within a certain distance"
)
public class TargetNotWithinCondition extends SkillCondition implements ISkillMetaComparisonCondition {

    @MythicField(
            name = "distance",
            aliases = {"d"},
            description = "The distance to test",
            defValue = "0")
    private PlaceholderDouble distance;

    public TargetNotWithinCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Defaults to 0, so any target in the same world at a nonzero distance counts as not
        // within.
        distance = mlc.getPlaceholderDouble(new String[] {"distance", "d"}, "0", conditionVar);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity entity) {

        // Non-mobs pass, since they have no target to measure.
        if (!entity.isMob()) {
            return true;
        }

        double d = distance.get(meta, entity);
        // Example: a distance of 5 gives 25, and a target 6 blocks away has squared distance 36,
        // which is greater, so the check passes.
        double dSq = d*d;
        Mob c = (Mob)entity.getBukkitEntity();
        // Entity state must be read on the thread that owns its region, so the lookup is handed to
        // that region's scheduler and join waits for it.
        if(ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(c)) {
            Boolean result = Schedulers.of(c).supply(() -> {
                if (c.getTarget() == null) return false;
                if (c.getTarget().getWorld().equals(c.getWorld())) {
                    return c.getTarget().getLocation().distanceSquared(c.getLocation()) > dSq;
                } else {
                    return false;
                }
            }).join();

            // A null result from the scheduled task counts as failure.
            return result != null ? result : false;
        }

        // No target, or a target in another world, fails here, since no distance can be compared.
        if (c.getTarget() == null) return false;
        if (c.getTarget().getWorld().equals(c.getWorld())) {
            return c.getTarget().getLocation().distanceSquared(c.getLocation()) > dSq;
        }

        return false;
    }
}
