/*
 * Spawns zoglins as babies, and applyOptions sets the baby flag again. compare matches only baby
 * zoglins, and there are no config options to read.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zoglin;

public class BukkitBabyZoglin extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOGLIN;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    /**
     * Left empty on purpose: being a baby is the only setting, and spawn and applyOptions fix it.
     */
    @Override
    public void instantiate(MythicConfig mc) {
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        final Zoglin e = (Zoglin) this.spawnEntity(location, EntityType.ZOGLIN, reason, prespawnFunc);
        e.setBaby(true);
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final Zoglin z = (Zoglin) entity;
        // The flag is set again so an entity passed in without spawn still ends up a baby.
        z.setBaby(true);
        return z;
    }

    @Override
    public boolean compare(Entity e) {
        return e instanceof Zoglin && ((Zoglin) e).isBaby();
    }
}
