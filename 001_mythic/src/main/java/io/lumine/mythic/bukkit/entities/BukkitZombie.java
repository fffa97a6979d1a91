/*
 * Describes a zombie mob type: instantiate reads the reinforcement chance and the
 * prevent-conversion flag from the mob config, and applyOptions applies them to each spawned
 * zombie after forcing it to be an adult. It also holds a zombie head item exposed through Lombok
 * getters.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;

@Getter
public class BukkitZombie extends BukkitEntityType {

    private final String headString = "";
    private final ItemStack head = ItemFactory.of(Material.ZOMBIE_HEAD).build();

    /**
     * -1 marks an unset chance; any value of zero or more replaces the base spawn-reinforcements
     * attribute.
     */
    private double reinforcementChance = -1;
    private boolean preventConversion = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIE;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);
        preventConversion = mc.getBoolean(
            "Options.PreventConversion",
            MythicBukkit.inst().getConfiguration().getPreventConversionByDefault()
        );
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Zombie e = (Zombie) entity;

        e.setBaby(false);

        // For example, a configured 0.25 becomes the attribute's base value, while the default -1
        // leaves the vanilla value untouched.
        if (reinforcementChance >= 0) {
            e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(reinforcementChance);
        }

        if (preventConversion) {
            e.setConversionTime(Integer.MAX_VALUE);
        }

        return e;
    }

}
