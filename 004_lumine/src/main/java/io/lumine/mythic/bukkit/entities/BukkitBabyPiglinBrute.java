/*
 * Spawns baby piglin brutes that stay babies. spawn creates the brute and sets the baby and
 * age-lock flags. applyOptions repeats both flags and adds the zombification option that
 * instantiate read. compare matches only brutes that are babies.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PiglinBrute;

public class BukkitBabyPiglinBrute extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.PIGLIN_BRUTE;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    /**
     * instantiate replaces this value, and a missing key there gives true.
     */
    private boolean immuneToZombification = false;

    @Override
    public void instantiate(MythicConfig mc) {
        this.immuneToZombification = mc.getBoolean("Options.ImmuneToZombification", true);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        final PiglinBrute e = (PiglinBrute) spawnEntity(location, EntityType.PIGLIN_BRUTE, reason, prespawnFunc);
        e.setBaby(true);
        // Bukkit's age lock stops the entity from ageing, so the baby does not grow into an adult
        // later.
        e.setAgeLock(true);
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final PiglinBrute brute = (PiglinBrute) entity;
        brute.setBaby(true);
        brute.setAgeLock(true);
        brute.setImmuneToZombification(immuneToZombification);
        return brute;
    }

    @Override
    public boolean compare(Entity e) {
        // Adult brutes fail this check, so they are never treated as this type.
        return e instanceof PiglinBrute && ((PiglinBrute) e).isBaby();
    }
}
