/*
 * Passes only for goat targets that still have a left or a right horn; any other entity fails at
 * once. On Folia, when the calling thread does not own the goat's region, the horn read is moved
 * to the goat's own scheduler and the caller blocks on join() for the answer.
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

import org.bukkit.entity.Goat;

@MythicCondition(
        name = "goatHorn",
        aliases = { "goathorn", "goatHasHorn", "hasGoatHorn" },
        description = "Checks whether a goat has at least one horn"
)
public class GoatHornCondition extends SkillCondition implements IEntityCondition {
    public GoatHornCondition(String line, MythicLineConfig config) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if (!(target.getBukkitEntity() instanceof Goat goat))
            return false;

        // The same horn expression as below is scheduled on the goat's scheduler, and join() keeps
        // the check synchronous for the caller.
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(goat)) {
            return Schedulers.of(goat).supply(() -> goat.hasLeftHorn() || goat.hasRightHorn()).join();
        }
        return goat.hasLeftHorn() || goat.hasRightHorn();
    }
}
