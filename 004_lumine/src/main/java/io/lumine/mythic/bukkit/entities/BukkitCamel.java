/*
 * Configures camels spawned as custom mobs. instantiate reads the mob's config once into fields,
 * and applyOptions later writes those values onto each spawned entity, so instantiate must run
 * first or the property fields are still null. Age settings are applied directly by applyOptions.
 * The saddle goes through the horse-style inventory. The tameable property, with its cactus food
 * set, is only exposed through its getter.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.ItemStack;

public class BukkitCamel extends BukkitEntityType implements TameableEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.CAMEL;
    }

    @Override
    public int getHeight() {
        return 3;
    }

    private AgeableProperty ageableProperty;
    @Getter private TameableProperty tameableProperty;
    private boolean saddled;
    private boolean tamed;

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        // Cactus is the only item passed as the taming food set.
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.CACTUS));
        this.saddled = mc.getBoolean("Options.Saddled", false);
        this.tamed = mc.getBoolean("Options.Tamed", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Camel camel = (Camel) entity;
        ageableProperty.applyProperties(entity);
        AbstractHorseInventory inventory = camel.getInventory();
        // Each spawn gets its own new saddle stack.
        if (saddled) inventory.setSaddle(new ItemStack(Material.SADDLE));
        // A false setting does not force the camel untamed; it leaves whatever tamed state the
        // server gave it.
        if (tamed) camel.setTamed(true);
        return camel;
    }
}
