/*
 * Reads and writes a list of block positions with a facing, each list entry a string
 * "x,y,z[,yaw[,pitch]]". compute parses every entry on its own into a BlockOrient. set formats the
 * list back with all five fields and stores it at the node or beneath a holder path.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockLocus;
import io.lumine.mythic.bukkit.utils.serialize.BlockOrient;
import io.lumine.mythic.bukkit.utils.serialize.Direction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class BlockOrientListProp extends PropertyType<List<BlockOrient>> {
    public BlockOrientListProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
    }

    @Override
    protected List<BlockOrient> compute(final ConfigurationSection section, final String node) {
        // A new list is built on each call, so a missing section gives an empty list that the
        // caller may change.
        final List<BlockOrient> result = new ArrayList<>();
        if (section == null) return result;
        final List<String> listprop = section.getStringList(node);
        if (listprop == null) return result;
        for (final String prop : listprop) {
            // A bad entry is printed and skipped while the rest still load; for example ["1,2,3",
            // "a,2,3"] gives one element at 1,2,3 with yaw 0 and pitch 0.
            try {
                final String[] split = prop.split(",");
                final int x = Integer.valueOf(split[0]);
                final int y = Integer.valueOf(split[1]);
                final int z = Integer.valueOf(split[2]);
                // Yaw and pitch are optional and default to 0; "1,2,3,90" gives yaw 90.0 and pitch
                // 0.0.
                final float yaw = (split.length > 3) ? ((float)Float.valueOf(split[3])) : 0.0f;
                final float pitch = (split.length > 4) ? ((float)Float.valueOf(split[4])) : 0.0f;
                result.add(BlockOrient.of(BlockLocus.of(x, y, z), Direction.of(yaw, pitch)));
            }
            catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected List<BlockOrient> getDefaultValue() {
        return Collections.emptyList();
    }

    @Override
    public void set(final String holder, final List<BlockOrient> value) {
        if (this.config == null) return;
        final List<String> out = new ArrayList<>();
        for (final BlockOrient orient : value) {
            // All five fields are written, for example "1,2,3,90.0,0.0", and compute reads them
            // back in full.
            final String o = orient.getLocus().getX() + "," + orient.getLocus().getY() + "," + orient.getLocus().getZ() + "," + orient.getDirection().getYaw() + "," + orient.getDirection().getPitch();
            out.add(o);
        }
        // Only the in-memory configuration is updated; no save to the property file is made here.
        this.config.set((holder == null) ? this.node : holder + "." + this.node, (Object)out);
    }
}
