/*
 * Passes when the target is a Sittable entity that is currently sitting. On Folia, if the current
 * thread does not own the entity's region, the sitting check is scheduled on the entity's own
 * scheduler and the caller blocks on join until it returns. Otherwise it runs inline.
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

import org.bukkit.entity.Sittable;

@MythicCondition(author = "Mythic", name = "petsitting", aliases = {"petsit"}, description = "Checks if a sittable entity (wolf, cat, parrot, fox, camel, panda) is currently sitting")
public class PetSittingCondition extends SkillCondition implements IEntityCondition {

    public PetSittingCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // The Bukkit entity is read once and captured, so the scheduled lambda and the inline path
        // inspect the same object.
        Object entity = target.getBukkitEntity();
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(target.getBukkitEntity())) {
            Boolean result = Schedulers.of(target.getBukkitEntity()).supply(() -> checkSitting(entity)).join();
            // A null result from the scheduled task is treated as not sitting.
            return result != null ? result : false;
        }
        return checkSitting(entity);
    }

    private boolean checkSitting(Object entity) {
        // The pattern match makes any non-Sittable entity fail instead of throwing on a cast.
        return (entity instanceof Sittable sittable) && sittable.isSitting();
    }
}
