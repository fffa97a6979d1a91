/*
 * Does the same config-to-entity work as the camel type, but for CAMEL_HUSK entities. instantiate
 * reads age, tameable, saddle and tamed settings into fields. applyOptions, which must run after
 * instantiate, applies age, adds a saddle to the husk's horse-style inventory and marks it tamed
 * when configured. The tameable property is only exposed through its getter.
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
import org.bukkit.entity.CamelHusk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.ItemStack;

public class BukkitCamelHusk extends BukkitEntityType implements TameableEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.CAMEL_HUSK;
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
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.CACTUS));
        this.saddled = mc.getBoolean("Options.Saddled", false);
        // Both flags default to false, so a config without them adds no saddle and changes no
        // tamed state.
        this.tamed = mc.getBoolean("Options.Tamed", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        // Throws ClassCastException if handed an entity that is not a CamelHusk.
        CamelHusk camel = (CamelHusk) entity;
        ageableProperty.applyProperties(entity);
        AbstractHorseInventory inventory = camel.getInventory();
        if (saddled) inventory.setSaddle(new ItemStack(Material.SADDLE));
        if (tamed) camel.setTamed(true);
        return camel;
    }
}
