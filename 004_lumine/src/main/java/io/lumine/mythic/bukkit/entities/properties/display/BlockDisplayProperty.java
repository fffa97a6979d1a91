/*
 * Configures block display entities: the block named in config is resolved once at construction,
 * and applyProperties layers it over the inherited display settings.
 */
package io.lumine.mythic.bukkit.entities.properties.display;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;

public class BlockDisplayProperty extends DisplayProperty {
    private AbstractBlock block;

    public BlockDisplayProperty(MythicConfig config) {
        super(config);

        // A missing key falls back to grass_block.
        String block = config.getString("DisplayOptions.Block", "grass_block");
        this.block = MythicBukkit.inst().getBootstrap().getBlock(block);
    }

    @Override
    public Entity applyProperties(Entity entity) {
        entity = super.applyProperties(entity);
        // Other entity types get only the inherited display settings.
        if (entity instanceof BlockDisplay) {
            BlockDisplay blockDisplay = (BlockDisplay) entity;

            // Null block data leaves the entity's existing block unchanged.
            if (this.block.getBlockData() != null) {
                blockDisplay.setBlock(this.block.getBlockData());
            }
        }
        return entity;
    }
}
