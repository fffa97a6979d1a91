/*
 * Applies an optional variant to spawned cows. instantiate accepts the variant under a top-level
 * Variant key or Options.Variant and parses it into a NamespacedKey. applyOptions resolves it
 * through Paper's cow variant registry. Age handling is registered with the base class.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitCow extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.COW;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    private NamespacedKey variant;

    @Override
    public void instantiate(MythicConfig mc) {
        registerProperty(new AgeableProperty(mc));
        String variant = mc.getNamespacedString(new String[] {"Variant", "Options.Variant"}, null);
        // Malformed text makes fromString return null, leaving the variant unset.
        if (variant != null) this.variant = NamespacedKey.fromString(variant);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Cow e = (Cow) entity;
        if (this.variant != null) {
            Cow.Variant variant = RegistryAccess.registryAccess().getRegistry(RegistryKey.COW_VARIANT).get(this.variant);
            // The registry returns null for an unknown key, and the cow then keeps its spawned
            // variant.
            if (variant != null) e.setVariant(variant);
        }
        return e;
    }
}
