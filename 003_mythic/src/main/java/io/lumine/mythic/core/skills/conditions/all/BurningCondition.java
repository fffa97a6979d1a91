/*
 * Passes when an entity is on fire, judged by its remaining fire ticks. check reads the entity
 * directly, except on Folia when the calling thread does not own the entity's region; then
 * checkBurning runs on that entity's scheduler and the caller waits for its answer.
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

import org.bukkit.entity.Entity;

@MythicCondition(
        author="Tellaro", name="burning",
        aliases= {"isburning", "isonfire"},
        description="Whether or not the target entity is on fire."
)
public class BurningCondition extends SkillCondition implements IEntityCondition {

    public BurningCondition(String line, MythicLineConfig mlc) {
        super(line);

    }

    @Override
    public boolean check(AbstractEntity e) {
        Entity bukkitEntity = e.getBukkitEntity();

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
            // Folia: Must check burning status on target entity's region thread
            Boolean result = Schedulers.of(bukkitEntity).supply(() -> checkBurning(bukkitEntity)).join();
            // A missing answer from the scheduled task counts as not burning.
            return result != null ? result : false;
        }

        return checkBurning(bukkitEntity);
    }
    
    private boolean checkBurning(Entity bukkitEntity) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Entity's current fire tick is {0}", bukkitEntity.getFireTicks());
        // Any positive tick count passes, and values of 0 or below fail; the debug line above
        // reads the ticks separately from this test.
        return bukkitEntity.getFireTicks() > 0;
    }
}
