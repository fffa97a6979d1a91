/*
 * Spawns baby zombies and can set their reinforcement-spawn attribute. instantiate reads the
 * chance into a field that defaults to -1. spawn creates a zombie and marks it a baby.
 * applyOptions sets the baby flag again and writes the attribute only when a chance was
 * configured. compare defers to the static isInstanceOf check.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;

public class BukkitBabyZombie extends BukkitEntityType {

    @Getter
    private final String headString = "";
    /**
     * Built once for each instance of this type and exposed through the generated getter.
     */
    @Getter
    private final ItemStack head = ItemFactory.of(Material.ZOMBIE_HEAD).build();
    /**
     * -1 is the "unset" sentinel. Any value from zero up is written to the attribute, and a
     * negative value leaves the vanilla attribute alone.
     */
    private double reinforcementChance = -1;

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIE;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        final Zombie e = (Zombie) spawnEntity(location, EntityType.ZOMBIE, reason, prespawnFunc);
        e.setBaby(true);
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final Zombie e = (Zombie) entity;
        e.setBaby(true);
        // For example, ReinforcementsChance 0.25 sets the base value to 0.25, while the -1 default
        // skips this block.
        if (this.reinforcementChance >= 0) {
            e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(this.reinforcementChance);
        }
        return e;
    }

    @Override
    public boolean compare(Entity e) {
        return isInstanceOf(e);
    }

    public static boolean isInstanceOf(Entity e) {
        // In Bukkit the Husk, Drowned, ZombieVillager and PigZombie interfaces extend Zombie, so
        // their baby forms also pass this test.
        if (e instanceof Zombie) {
            return ((Zombie) e).isBaby();
        }
        return false;
    }
}
