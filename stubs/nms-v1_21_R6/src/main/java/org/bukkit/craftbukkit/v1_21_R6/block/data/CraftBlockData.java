// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6.block.data;

import net.minecraft.world.level.block.state.IBlockData;
import org.bukkit.block.data.BlockData;

public abstract class CraftBlockData implements BlockData {
    /**
     * Null here; CraftBukkit returns the wrapped block state.
     */
    public IBlockData getState() {
        return null;
    }
    public abstract BlockData clone();
}
