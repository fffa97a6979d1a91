/*
 * Handles a box region as two BlockPositionProp children stored under "<node>.Min" and
 * "<node>.Max". Reading, defaults and writing all go through the two children. The format and save
 * behaviour of each corner therefore follow BlockPositionProp.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockRegion;

import org.bukkit.configuration.ConfigurationSection;

public class BlockRegionProp extends PropertyType<BlockRegion> {

	private final BlockPositionProp min;
	private final BlockPositionProp max;
	
    public BlockRegionProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        // Without a default region, each corner falls back to the BlockPositionProp default of
        // 0,0,0 in "world".
        this.min = new BlockPositionProp(plugin, file, node + ".Min");
        this.max = new BlockPositionProp(plugin, file, node + ".Max");
    }

    public BlockRegionProp(LuminePlugin plugin, Object file, String node, BlockRegion defaultValue) {
        super(plugin, file, node);
        this.min = new BlockPositionProp(plugin, file, node + ".Min", defaultValue.getMin());
        this.max = new BlockPositionProp(plugin, file, node + ".Max", defaultValue.getMax());
    }

    @Override
    protected BlockRegion compute(final ConfigurationSection section, final String node) {
        // The node argument is not used; each child resolves its own ".Min" or ".Max" path against
        // the same section.
        return BlockRegion.of(
        		this.min.get(section),
        		this.max.get(section)
        		);
    }

    @Override
    protected BlockRegion getDefaultValue() {
        return BlockRegion.of(
        		this.min.getDefaultValue(),
        		this.max.getDefaultValue()
        		);
    }
    
    @Override
    public void set(final String holder, final BlockRegion value) {
        if (this.config == null) return;
        // Each corner is written and saved by its own child, so one call saves the file twice.
        this.min.set(holder, value.getMin());
        this.max.set(holder, value.getMax());
    }
}
