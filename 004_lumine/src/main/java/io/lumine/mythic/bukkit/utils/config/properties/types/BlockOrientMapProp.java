/*
 * Reads and writes named block positions with a facing, kept as a subsection whose keys map to
 * strings "x,y,z,yaw,pitch". compute walks the direct keys of the subsection and parses each value
 * into a BlockOrient under that key. set rebuilds the whole subsection from a map, replacing what
 * was there.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockLocus;
import io.lumine.mythic.bukkit.utils.serialize.BlockOrient;
import io.lumine.mythic.bukkit.utils.serialize.Direction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class BlockOrientMapProp extends PropertyType<Map<String, BlockOrient>> {
    public BlockOrientMapProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
    }

    @Override
    protected Map<String, BlockOrient> compute(ConfigurationSection section, String node) {
        // A HashMap does not keep the key order found in the configuration.
        final Map<String, BlockOrient> result = new HashMap<>();
        if (section == null) return result;
        section = section.getConfigurationSection(node);
        if (section == null) return result;
        // getKeys(false) lists only direct children, so deeper nesting under a key is not walked.
        for (final String key : section.getKeys(false)) {
            final String prop = section.getString(key);
            // All five fields are required here, unlike the list form: "1,2,3" runs past the end
            // of the array. That entry is printed and left out while the other keys still load.
            try {
                final String[] split = prop.split(",");
                final int x = Integer.valueOf(split[0]);
                final int y = Integer.valueOf(split[1]);
                final int z = Integer.valueOf(split[2]);
                final float yaw = Float.valueOf(split[3]);
                final float pitch = Float.valueOf(split[4]);
                result.put(key, BlockOrient.of(BlockLocus.of(x, y, z), Direction.of(yaw, pitch)));
            }
            catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected Map<String, BlockOrient> getDefaultValue() {
        return Collections.emptyMap();
    }

    /**
     * Each entry is written under the node as the key, holding the five comma-separated fields, e.g.
     * "gate: 1,2,3,90.0,0.0".
     */
    @Override
    public void set(final String holder, final Map<String, BlockOrient> value) {
        if (this.config == null) return;
        final String path = (holder == null) ? this.node : holder + "." + this.node;
        // Clearing the path first drops keys missing from the new map; without this step, old
        // entries would stay. Only the in-memory configuration changes; no save happens here.
        this.config.set(path, (Object)null);
        for (final Map.Entry<String, BlockOrient> entry : value.entrySet()) {
            final BlockOrient orient = entry.getValue();
            final String o = orient.getLocus().getX() + "," + orient.getLocus().getY() + "," + orient.getLocus().getZ() + "," + orient.getDirection().getYaw() + "," + orient.getDirection().getPitch();
            this.config.set(path + "." + entry.getKey(), (Object)o);
        }
    }
}
