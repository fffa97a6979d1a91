/*
 * Passes only for creepers that are charged. check adapts the wrapped entity to its server entity
 * and reads the charge on the calling thread, or, on Folia when the calling thread does not own
 * the entity's region, on that entity's scheduler while the caller waits.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;

@MythicCondition(
        author="Tellaro", name="charged",
        aliases= {"isCharged", "creeperCharged"},
        description="Whether or not the creeper is charged."
)
public class CreeperChargeCondition extends SkillCondition implements IEntityCondition {

    public CreeperChargeCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity e) {
        Entity entity = BukkitAdapter.adapt(e);

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity)) {
            // Folia: Must check creeper status on target entity's region thread
            Boolean result = Schedulers.of(entity).supply(() -> checkCharged(entity)).join();
            // A null answer from the scheduled task is read as not charged.
            return result != null ? result : false;
        }

        return checkCharged(entity);
    }

    private boolean checkCharged(Entity entity) {
        // Any entity that is not a creeper fails here, before the cast below could throw.
        if (!(entity instanceof Creeper)) {
            return false;
        }
        // isPowered is the creeper's charged state.
        return ((Creeper)entity).isPowered();
    }
}
