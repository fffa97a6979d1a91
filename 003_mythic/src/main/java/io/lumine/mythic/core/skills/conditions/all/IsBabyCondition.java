/*
 * Passes for living targets that implement Ageable and are not adults; any other entity fails
 * before any Folia scheduling happens. On Folia, when the caller's thread does not own the
 * entity's region, the age check runs on the entity's scheduler and is awaited with join().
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

import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;

@MythicCondition(author = "Loamby", name = "isBaby", aliases = {}, description = "If the target is a baby")
public class IsBabyCondition extends SkillCondition implements IEntityCondition {
    public IsBabyCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Only valid targets are ageable entities
        if (!entity.isLiving()) return false;
        Entity e = entity.getBukkitEntity();
        // Ageable here is the Bukkit entity interface, so only entities with a baby form qualify,
        // and isAdult returning false is what counts as a baby.
        if (!(e instanceof Ageable)) return false;

        Ageable age = (Ageable) e;
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(e)) {
            return Schedulers.of(e).supply(() -> !age.isAdult()).join();
        }
        return !age.isAdult();
    }
}
