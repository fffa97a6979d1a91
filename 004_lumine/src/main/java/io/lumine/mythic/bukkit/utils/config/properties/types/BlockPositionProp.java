/*
 * Reads and writes a block coordinate tied to a named world, stored as "x,y,z,world". compute
 * parses the node into a BlockPosition. set formats one back, stores it at the node or beneath a
 * holder path, and saves the backing file through the plugin.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockPosition;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class BlockPositionProp extends PropertyType<BlockPosition> {
    /**
     * Used when there is no section or no string at the node; the short constructor uses 0,0,0 in
     * "world".
     */
    private final BlockPosition defaultValue;

    public BlockPositionProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = BlockPosition.of(0, 0, 0, "world");
    }

    public BlockPositionProp(LuminePlugin plugin, Object file, String node, BlockPosition defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    protected BlockPosition compute(final ConfigurationSection section, final String node) {
        if (section == null) return this.defaultValue;
        final String prop = section.getString(node);
        if (prop == null) return this.defaultValue;
        // The world field is required: "1,2,3" throws on the fourth index and, like a malformed
        // number, is printed and gives null. The world text is kept as written, spaces included,
        // and any fields after it are ignored.
        try {
            final String[] split = prop.split(",");
            final int x = Integer.valueOf(split[0]);
            final int y = Integer.valueOf(split[1]);
            final int z = Integer.valueOf(split[2]);
            final String world = split[3];
            return BlockPosition.of(x, y, z, world);
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void set(final String holder, final BlockPosition value) {
        if (this.config == null) return;
        final String val = value.getX() + "," + value.getY() + "," + value.getZ() + "," + value.getWorld();
        if (holder != null)
            this.config.set(holder + "." + this.node, val);
        else
            this.config.set(this.node, val);
        // A failed save is printed and not rethrown, and the in-memory change is kept.
        try {
            ((FileConfiguration)this.config).save(this.plugin.getPropertyFile(this.file));
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public BlockPosition getDefaultValue() {
        return defaultValue;
    }
}
