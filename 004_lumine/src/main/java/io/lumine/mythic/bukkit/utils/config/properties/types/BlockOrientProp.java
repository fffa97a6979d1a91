/*
 * Reads and writes one block position with a facing as a string "x,y,z[,yaw[,pitch]]". compute
 * parses the node into a BlockOrient. set formats it with all five fields, stores it at the node
 * or beneath a holder path, and then saves the backing file through the plugin.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockLocus;
import io.lumine.mythic.bukkit.utils.serialize.BlockOrient;
import io.lumine.mythic.bukkit.utils.serialize.Direction;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class BlockOrientProp extends PropertyType<BlockOrient> {
    /**
     * Used when there is no section or no string at the node; the short constructor uses the
     * origin 0,0,0 with yaw 0 and pitch 0.
     */
    private final BlockOrient defaultValue;

    public BlockOrientProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = BlockOrient.of(BlockLocus.of(0, 0, 0), Direction.of(0.0f, 0.0f));
    }

    public BlockOrientProp(LuminePlugin plugin, Object file, String node, BlockOrient defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    protected BlockOrient compute(final ConfigurationSection section, final String node) {
        if (section == null) return this.defaultValue;
        final String prop = section.getString(node);
        if (prop == null) return this.defaultValue;
        // "5,70,5" gives yaw 0 and pitch 0, and "5,70,5,180" gives yaw 180 and pitch 0. Fewer than
        // three fields or a malformed number is printed and returns null instead of the default.
        try {
            final String[] split = prop.split(",");
            final int x = Integer.valueOf(split[0]);
            final int y = Integer.valueOf(split[1]);
            final int z = Integer.valueOf(split[2]);
            final float yaw;
            if (split.length > 3)
                yaw = Float.valueOf(split[3]);
            else
                yaw = 0.0f;
            final float pitch;
            if (split.length > 4)
                pitch = Float.valueOf(split[4]);
            else
                pitch = 0.0f;
            return BlockOrient.of(BlockLocus.of(x, y, z), Direction.of(yaw, pitch));
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void set(final String holder, final BlockOrient value) {
        if (this.config == null) return;
        // Yaw and pitch are written as floats, for example "5,70,5,180.0,0.0", in the order
        // compute reads them.
        final String val = value.getLocus().getX() + "," + value.getLocus().getY() + "," + value.getLocus().getZ() + "," + value.getDirection().getYaw() + "," + value.getDirection().getPitch();
        if (holder != null)
            this.config.set(holder + "." + this.node, val);
        else
            this.config.set(this.node, val);
        // A failed save is printed and not rethrown, including when the configuration is not a
        // FileConfiguration. The in-memory value stays set even if the file is not written.
        try {
            ((FileConfiguration)this.config).save(this.plugin.getPropertyFile(this.file));
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public BlockOrient getDefaultValue() {
        return defaultValue;
    }
}
