/*
 * Tests whether the target is a creeper that has been ignited. Non-living and non-creeper targets
 * fail before any scheduling happens. On Folia, when another region owns the creeper, the ignition
 * read moves onto the creeper's own scheduler and the caller blocks on join.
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

import org.bukkit.entity.Creeper;

@MythicCondition(
	author = "Corvid",
    name = "isCreeperPrimed",
    aliases = {},
    description = "If the target creeper is primed to explode"
)
public class IsCreeperPrimedCondition extends SkillCondition implements IEntityCondition {

    public IsCreeperPrimedCondition(String line, MythicLineConfig config) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isLiving()) return false;
        var e = entity.getBukkitEntity();
        // The casts to Creeper inside the lambda and below rely on this check having passed.
        if (!(e instanceof Creeper)) return false;
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(e)) {
            return Schedulers.of(e).supply(() -> ((Creeper) e).isIgnited()).join();
        }
        return ((Creeper) e).isIgnited();
    }
}
