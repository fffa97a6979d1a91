/*
 * Configures drowned mobs. spawn creates the entity through the base helper and then forces it to
 * be an adult. applyOptions sets the reinforcement-spawn attribute when the config gives a chance.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitDrowned extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.DROWNED;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    /**
     * -1 marks "not configured"; any value of zero or more is written as the attribute's base
     * value, so 0.25 sets a base value of 0.25.
     */
    @Getter private double reinforcementChance = -1;

    @Override
    public void instantiate(MythicConfig mc) {
        this.reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        Drowned e = (Drowned) spawnEntity(location, EntityType.DROWNED, reason, prespawnFunc);
        // This runs after the entity has been created, so the returned drowned is an adult even if
        // the spawn produced a baby.
        e.setBaby(false);
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Drowned e = (Drowned) entity;
        if (reinforcementChance >= 0) e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(reinforcementChance);
        return e;
    }
}
