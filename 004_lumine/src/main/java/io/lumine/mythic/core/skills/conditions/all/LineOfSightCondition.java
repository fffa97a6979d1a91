/*
 * Passes when the first entity has line of sight to the second. On Folia, if the first entity
 * lives in a region the current thread does not own, the test runs on that entity's scheduler and
 * the calling thread blocks on join until the answer returns. Otherwise it runs directly on the
 * calling thread.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author="Ashijin", name="lineOfSight", aliases={"inlineofsight"}, description="Tests if the target is within line of sight of the caster")
public class LineOfSightCondition extends SkillCondition implements IEntityComparisonCondition {

    public LineOfSightCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entityA, AbstractEntity entityB) {
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entityA.getBukkitEntity())) {
            return Schedulers.of(entityA.getBukkitEntity()).supply(() -> {
                return entityA.hasLineOfSight(entityB);
            }).join();
        }

        return entityA.hasLineOfSight(entityB);
    }
}
