/*
 * Reads and writes a block coordinate kept as one comma-separated string, such as "10,64,-3".
 * compute turns the string at the node into a BlockLocus. set formats a BlockLocus the same way,
 * stores it at the node or beneath a holder path, and saves the backing file through the plugin.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockLocus;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class BlockLocProp extends PropertyType<BlockLocus> {
    /**
     * Returned when there is no section or no string at the node; the short constructor uses the
     * origin 0,0,0.
     */
    private final BlockLocus defaultValue;

    public BlockLocProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = BlockLocus.of(0, 0, 0);
    }

    public BlockLocProp(LuminePlugin plugin, Object file, String node, BlockLocus defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    protected BlockLocus compute(final ConfigurationSection section, final String node) {
        if (section == null) return this.defaultValue;
        final String prop = section.getString(node);
        if (prop == null) return this.defaultValue;
        // Only the first three fields are read, so "1,2,3,4" gives 1,2,3. Too few fields, or text
        // Integer.valueOf rejects such as " 64", is printed and gives null, not the default.
        try {
            final String[] split = prop.split(",");
            final int x = Integer.valueOf(split[0]);
            final int y = Integer.valueOf(split[1]);
            final int z = Integer.valueOf(split[2]);
            return BlockLocus.of(x, y, z);
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void set(final String holder, final BlockLocus value) {
        if (this.config == null) return;
        // Written in the same x,y,z order that compute reads, so a saved value reads back
        // unchanged.
        final String val = value.getX() + "," + value.getY() + "," + value.getZ();
        if (holder != null)
            this.config.set(holder + "." + this.node, val);
        else
            this.config.set(this.node, val);
        // The cast expects a FileConfiguration; a failed save is printed and not rethrown, and the
        // in-memory value stays set.
        try {
            ((FileConfiguration)this.config).save(this.plugin.getPropertyFile(this.file));
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public BlockLocus getDefaultValue() {
        return defaultValue;
    }
}
