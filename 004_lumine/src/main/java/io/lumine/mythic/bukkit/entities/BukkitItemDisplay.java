/*
 * Configures item display entities by building an ItemDisplayProperty from the config and letting
 * it apply its settings to each spawned entity.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.display.ItemDisplayProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitItemDisplay extends BukkitEntityType {

    @Getter
    private ItemDisplayProperty itemDisplayProperty;

    @Override
    public EntityType getBukkitType() {
        return EntityType.ITEM_DISPLAY;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.itemDisplayProperty = new ItemDisplayProperty(mc);
    }

    @Override
    public Entity applyOptions(Entity e) {
        // Returns the entity that applyProperties returns. Expects instantiate to have set the
        // property first.
        return itemDisplayProperty.applyProperties(e);
    }

}
