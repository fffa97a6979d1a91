/*
 * Backs the block display type with a BlockDisplayProperty. instantiate builds the property from
 * the config, and applyOptions hands each entity to it, so instantiate has to run before any
 * options are applied.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.display.BlockDisplayProperty;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitBlockDisplay extends BukkitEntityType {

    private BlockDisplayProperty blockDisplayProperty;

    @Override
    public EntityType getBukkitType() {
        return EntityType.BLOCK_DISPLAY;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.blockDisplayProperty = new BlockDisplayProperty(mc);
    }

    @Override
    public Entity applyOptions(Entity e) {
        // The property's result is returned, so whatever entity it hands back goes to the caller.
        return blockDisplayProperty.applyProperties(e);
    }
}
