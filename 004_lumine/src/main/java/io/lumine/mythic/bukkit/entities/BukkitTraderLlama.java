/*
 * Configures trader llamas. instantiate reads age, taming, chest, tamed and colour settings from
 * the mob config into fields once. applyOptions then copies the age, colour, chest and tamed
 * settings onto each spawned entity. instantiate must therefore run before applyOptions, or
 * ageableProperty is still null.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Llama;
import org.bukkit.entity.TraderLlama;

@Getter
@Accessors(fluent = false)
public class BukkitTraderLlama extends BukkitEntityType implements TameableEntityType {

    private AgeableProperty ageableProperty;
    private TameableProperty tameableProperty;
    private Llama.Color color;
    private boolean carryingChest;
    private boolean tamed;

    @Override
    public EntityType getBukkitType() {
        return EntityType.TRADER_LLAMA;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        // The taming property is built with wheat and hay blocks as its accepted materials.
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.WHEAT, Material.HAY_BLOCK));

        this.carryingChest = mc.getBoolean("Options.CarryingChest", false);
        this.tamed = mc.getBoolean("Options.Tamed", false);

        // The name is upper-cased before lookup, so "brown" becomes BROWN. An unknown name such as
        // "pink" makes valueOf throw, which logs a config error and falls back to WHITE.
        String strColor = mc.getString("Options.Color", "WHITE");
        try {
            this.color = Llama.Color.valueOf(strColor.toUpperCase());
        } catch (Exception ex) {
            MythicLogger.errorEntityConfig(this, mc, "Invalid Llama color specified");
            this.color = Llama.Color.WHITE;
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        // The cast throws ClassCastException if the entity passed in is not a TraderLlama.
        TraderLlama e = (TraderLlama) entity;
        this.ageableProperty.applyProperties(entity);
        e.setColor(this.color);
        // These only switch the flags on. A false config value leaves whatever state the entity
        // already had.
        if (carryingChest) {
            e.setCarryingChest(true);
        }
        if (tamed) {
            e.setTamed(true);
        }
        return e;
    }
}
