/*
 * Reads and writes a chunk coordinate in a named world, stored as "x,z,world". compute parses the
 * node into a ChunkPosition. set formats one back, stores it at the node or beneath a holder path,
 * and saves the backing file through the plugin.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.ChunkPosition;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ChunkPositionProp extends PropertyType<ChunkPosition> {
    /**
     * Returned for a missing section or string; the short constructor uses chunk 0,0 in "world".
     */
    private final ChunkPosition defaultValue;

    public ChunkPositionProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = ChunkPosition.of(0, 0, "world");
    }

    public ChunkPositionProp(LuminePlugin plugin, Object file, String node, ChunkPosition defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    protected ChunkPosition compute(final ConfigurationSection section, final String node) {
        if (section == null) return this.defaultValue;
        final String prop = section.getString(node);
        if (prop == null) return this.defaultValue;
        // "3,-7,world" gives x 3 and z -7 in "world". "3,-7" has no third field, so the lookup
        // throws and, like a bad number, is printed and gives null.
        try {
            final String[] split = prop.split(",");
            final int x = Integer.valueOf(split[0]);
            final int z = Integer.valueOf(split[1]);
            final String world = split[2];
            return ChunkPosition.of(x, z, world);
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void set(final String holder, final ChunkPosition value) {
        if (this.config == null) return;
        // Fields are written in x,z,world order, which compute reads back by index.
        final String val = value.getX() + "," + value.getZ() + "," + value.getWorld();
        if (holder != null)
            this.config.set(holder + "." + this.node, val);
        else
            this.config.set(this.node, val);
        // A failed save is printed and not rethrown, and the in-memory value stays set.
        try {
            ((FileConfiguration)this.config).save(this.plugin.getPropertyFile(this.file));
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ChunkPosition getDefaultValue() {
        return defaultValue;
    }
}
