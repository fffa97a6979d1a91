/*
 * Builds a configured zombie nautilus in two stages: instantiate reads the mob's config once into
 * fields, and applyOptions later writes those fields onto each spawned entity. instantiate must
 * run before applyOptions, because applyOptions dereferences the ageable property that instantiate
 * creates. The saddle, taming and variant steps each act only when the config asked for them.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ZombieNautilus;
import org.bukkit.inventory.ArmoredSaddledMountInventory;
import org.bukkit.inventory.ItemStack;

public class BukkitZombieNautilus extends BukkitEntityType implements TameableEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIE_NAUTILUS;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    /**
     * Built from the same config as the ageable property, with a one-element immutable set holding
     * cactus. It is exposed through the Lombok getter and is not applied inside applyOptions.
     */
    @Getter
    private TameableProperty tameableProperty;
    private AgeableProperty ageableProperty;
    private boolean saddled;
    private boolean tamed;
    private NamespacedKey variant;

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.CACTUS));
        this.saddled = mc.getBoolean("Options.Saddled", false);
        this.tamed = mc.getBoolean("Options.Tamed", false);

        // The first of the two keys that is present wins. When the string is absent, or fromString
        // yields no key, the field stays null and applyOptions leaves the variant alone.
        String variant = mc.getNamespacedString(new String[]{"Variant", "Options.Variant"}, null);
        if (variant != null) {
            this.variant = NamespacedKey.fromString(variant);
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        ZombieNautilus mob = (ZombieNautilus) entity;

        this.ageableProperty.applyProperties(entity);

        // The saddle goes into the mount inventory's saddle slot and replaces whatever is there.
        // An unsaddled config does not clear an existing saddle.
        ArmoredSaddledMountInventory inventory = mob.getInventory();
        if (this.saddled) {
            inventory.setSaddle(new ItemStack(Material.SADDLE));
        }
        if (this.tamed) mob.setTamed(true);
        // The key is resolved against the Paper registry on every spawn. A key that the registry
        // does not know returns null and is skipped without any log message.
        if (this.variant != null) {
            ZombieNautilus.Variant variant = RegistryAccess.registryAccess()
                    .getRegistry(RegistryKey.ZOMBIE_NAUTILUS_VARIANT)
                    .get(this.variant);
            if (variant != null) mob.setVariant(variant);
        }

        return mob;
    }

}
