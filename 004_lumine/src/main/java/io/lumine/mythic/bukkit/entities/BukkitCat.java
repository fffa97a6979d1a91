/*
 * Configures cats spawned as custom mobs. instantiate registers the age property with the base
 * class through registerProperty instead of keeping it in a field. It builds the tameable property
 * with cod and salmon as food and reads the tamed, variant and collar color settings. applyOptions
 * then sets the tamed state, passes the variant through the compatibility handler and sets the
 * collar color. The head item is built from the texture string when the object is created.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;

import lombok.Getter;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class BukkitCat extends BukkitEntityType implements TameableEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.CAT;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Getter private final String headString = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjJjMWU4MWZmMDNlODJhM2U3MWUwY2Q1ZmJlYzYwN2UxMTM2MTA4OWFhNDdmMjkwZDQ2YzhhMmMwNzQ2MGQ5MiJ9fX0";

    /**
     * Field initializers run at construction, so MythicBukkit.inst() and its bootstrap must
     * already be available when a BukkitCat is created.
     */
    @Getter private final ItemStack head = BukkitAdapter.adapt(MythicBukkit.inst().getBootstrap().createItem("PLAYER_HEAD").skullTexture(headString));

    @Getter private TameableProperty tameableProperty;
    @Getter private boolean tameable = false;
    private boolean tamed = false;
    private String variant;
    private DyeColor collarColor;

    @Override
    public void instantiate(MythicConfig mc) {
        registerProperty(new AgeableProperty(mc));
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.COD, Material.SALMON));
        this.tameable = mc.getBoolean("Options.Tameable", false);
        this.tamed = mc.getBoolean("Options.Tamed", false);
        // Either key name is accepted; a null result means applyOptions leaves the cat's variant
        // as spawned.
        this.variant = mc.getString(new String[] {"Options.Variant", "Options.CatType"}, null);
        String collarColor = mc.getString(new String[] {"Options.Color", "Options.CollarColor"}, null);
        if (collarColor != null) {
            try {
                // Upper-casing lets "red" match DyeColor.RED; an unknown name throws, the error is
                // swallowed, and collarColor stays null so no collar color is applied.
                this.collarColor = DyeColor.valueOf(collarColor.toUpperCase());
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Cat e = (Cat) entity;
        // The value is always written, unlike the camel types, so a config without Tamed (default
        // false) makes the cat untamed.
        e.setTamed(tamed);
        if (variant != null) {
            // The variant is handed on as raw config text; no parsing or checking happens in this
            // class.
            this.getPlugin().getVolatileCodeHandler().getCompatibilityHandler().setCatVariant(e, variant);
        }
        if (collarColor != null) {
            e.setCollarColor(collarColor);
        }
        return e;
    }
}
