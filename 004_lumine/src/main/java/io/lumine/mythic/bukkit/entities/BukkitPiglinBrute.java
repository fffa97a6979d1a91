/*
 * Adapts the Bukkit piglin brute. instantiate reads whether the brute resists zombification. spawn
 * creates the brute through spawnEntity and makes it an adult straight away, and applyOptions sets
 * adulthood again along with the zombification flag.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PiglinBrute;

public class BukkitPiglinBrute extends BukkitEntityType {

    /**
     * Stays false until instantiate reads the config, where a missing key yields true.
     */
    @Getter
    private boolean immuneToZombification = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.PIGLIN_BRUTE;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.immuneToZombification = mc.getBoolean("Options.ImmuneToZombification", true);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        // The cast holds because the entity is requested as PIGLIN_BRUTE; prespawnFunc is passed
        // on to spawnEntity, not run here.
        PiglinBrute brute = (PiglinBrute) spawnEntity(location, EntityType.PIGLIN_BRUTE, reason, prespawnFunc);
        brute.setBaby(false);
        return brute;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        var brute = (PiglinBrute) entity;
        brute.setBaby(false);
        brute.setImmuneToZombification(immuneToZombification);
        return brute;
    }

}
