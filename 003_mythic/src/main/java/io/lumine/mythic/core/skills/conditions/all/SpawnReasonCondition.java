/*
 * Matches a non-player target's recorded spawn reason against one configured SpawnReason constant.
 * The reason is parsed once at construction. On Folia, when the current thread does not own the
 * entity's region, the spawn reason is read on the entity's scheduler and the caller blocks on
 * join until it returns.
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
import org.bukkit.event.entity.CreatureSpawnEvent;

@MythicCondition(
        author = "Torvald",
        name = "spawnReason",
        description = "Checks the target's spawn reason."
)
public class SpawnReasonCondition extends SkillCondition implements IEntityCondition {

    /**
     * This field is null when the configured reason could not be parsed.
     */
    private CreatureSpawnEvent.SpawnReason reason;

    public SpawnReasonCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The reason or r key is read first, with conditionVar as the fallback. valueOf needs the
        // exact enum constant name, such as "SPAWNER".
        String strReason = mlc.getString(new String[] {"reason", "r"}, conditionVar);
        // Catching Throwable covers both an unknown name (IllegalArgumentException) and a missing
        // value (NullPointerException from Enum.valueOf). Either one is logged and leaves reason
        // null.
        try {
            this.reason = CreatureSpawnEvent.SpawnReason.valueOf(strReason);
        } catch (Throwable ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Invalid SpawnReason supplied for condition");
            this.reason = null;
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        // Players always fail, whatever reason is configured.
        if (target.isPlayer()) return false;
        Entity bukkitEntity = target.getBukkitEntity();
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
            Boolean result = Schedulers.of(bukkitEntity).supply(() -> checkSpawnReason(bukkitEntity)).join();
            return result != null ? result : false;
        }
        return checkSpawnReason(bukkitEntity);
    }

    private boolean checkSpawnReason(Entity bukkitEntity) {
        CreatureSpawnEvent.SpawnReason spawnReason = bukkitEntity.getEntitySpawnReason();
        // An entity with no recorded spawn reason fails. When reason is null, no non-null spawn
        // reason can equal it, so every entity fails.
        if (spawnReason == null) return false;
        return spawnReason == this.reason;
    }
}
