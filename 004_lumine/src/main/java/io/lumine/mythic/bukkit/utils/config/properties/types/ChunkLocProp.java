/*
 * Reads and writes a chunk coordinate pair stored as "x,z". compute parses the node into a
 * ChunkLocus. set formats one back, stores it at the node or beneath a holder path, and saves the
 * backing file through the plugin.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.ChunkLocus;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ChunkLocProp extends PropertyType<ChunkLocus> {
    /**
     * Returned for a missing section or string; the short constructor uses chunk 0,0.
     */
    private final ChunkLocus defaultValue;

    public ChunkLocProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = ChunkLocus.of(0, 0);
    }

    public ChunkLocProp(LuminePlugin plugin, Object file, String node, ChunkLocus defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    protected ChunkLocus compute(final ConfigurationSection section, final String node) {
        if (section == null) return this.defaultValue;
        final String prop = section.getString(node);
        if (prop == null) return this.defaultValue;
        // Only two fields are read: "3,-7" gives x 3 and z -7, and a third field is ignored. A
        // single field or a non-integer is printed and gives null.
        try {
            final String[] split = prop.split(",");
            final int x = Integer.valueOf(split[0]);
            final int z = Integer.valueOf(split[1]);
            return ChunkLocus.of(x, z);
        }
        catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void set(final String holder, final ChunkLocus value) {
        if (this.config == null) return;
        // No y coordinate is written, which matches the two fields compute expects.
        final String val = value.getX() + "," + value.getZ();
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
    public ChunkLocus getDefaultValue() {
        return defaultValue;
    }
}
