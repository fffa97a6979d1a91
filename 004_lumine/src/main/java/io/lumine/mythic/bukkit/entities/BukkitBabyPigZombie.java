/*
 * Mob type for baby zombified piglins: instantiate reads the anger option from the mob config,
 * spawn makes the entity a baby, applyOptions then applies the stored anger, and compare matches
 * existing entities with the same test as isInstanceOf.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;

/**
 * Spawns a baby zombified piglin that is not a villager, and recognises only such entities.
 */
public class BukkitBabyPigZombie extends BukkitEntityType {

    /**
     * Set only by instantiate; stays false when Options.Angry is absent, so applyOptions leaves
     * the piglin calm.
     */
    private boolean angry = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIFIED_PIGLIN;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.angry = mc.getBoolean("Options.Angry", false);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        final PigZombie e = (PigZombie) this.spawnEntity(location, getBukkitType(), reason, prespawnFunc);
        e.setBaby(true);
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final PigZombie e = (PigZombie) entity;
        e.setAngry(angry);
        return e;
    }

    @Override
    public boolean compare(Entity e) {
        return isInstanceOf(e);
    }

    public static boolean isInstanceOf(Entity e) {
        if (e instanceof PigZombie) {
            // Adult piglins and villager-flagged ones fail this test, so they are not taken as
            // this mob type.
            return ((PigZombie) e).isBaby() && !((PigZombie) e).isVillager();
        }
        return false;
    }
}
