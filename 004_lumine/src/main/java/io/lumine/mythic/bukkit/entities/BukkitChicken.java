/*
 * Applies jockey and variant settings to spawned chickens. instantiate parses the variant into a
 * NamespacedKey. applyOptions looks that key up in Paper's chicken variant registry at apply time.
 * Age handling is registered with the base class.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitChicken extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.CHICKEN;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    private boolean jockey = false;
    private NamespacedKey variant;

    @Override
    public void instantiate(MythicConfig mc) {
        registerProperty(new AgeableProperty(mc));
        this.jockey = mc.getBoolean("Options.Jockey", false);
        String variant = mc.getNamespacedString(new String[] {"Variant", "Options.Variant"}, null);
        // NamespacedKey.fromString returns null for malformed text, so a bad value just means no
        // variant is applied.
        if (variant != null) this.variant = NamespacedKey.fromString(variant);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Chicken e = (Chicken) entity;
        if (jockey) e.setIsChickenJockey(true);
        if (this.variant != null) {
            Chicken.Variant variant = RegistryAccess.registryAccess().getRegistry(RegistryKey.CHICKEN_VARIANT).get(this.variant);
            // A key that parses but names no registered variant gives null from the registry and
            // is skipped.
            if (variant != null) e.setVariant(variant);
        }
        return e;
    }
}
