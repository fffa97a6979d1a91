/*
 * Configures frogs with a variant from the frog variant registry plus ageable settings.
 * instantiate resolves the config string to a registry entry once, and applyOptions sets that
 * variant and the age properties on each spawned frog.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Frog;

/**
 * <b>Entity Type Info</b>
 *     - Types: FROG
 *     - Parameters: Type
 */
public class BukkitFrog extends BukkitEntityType {
    @Getter private AgeableProperty ageableProperty;

    /* Options */
    @Getter private Frog.Variant variant;

    @Override
    public EntityType getBukkitType() {
        return EntityType.FROG;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);

        // NamespacedKey.fromString treats a key without a namespace as minecraft, so the default
        // warm resolves to minecraft:warm.
        String type = mc.getNamespacedString("Options.Type", "warm");
        variant = Registry.FROG_VARIANT.get(NamespacedKey.fromString(type));
        // An unknown key leaves variant null; the error is logged and loading carries on.
        if (variant == null) {
            MythicLogger.errorEntityConfig(this, mc, "Invalid FROG type provided");
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Frog e = (Frog) entity;
        e.setVariant(variant);
        this.ageableProperty.applyProperties(entity);

        return e;
    }
}
