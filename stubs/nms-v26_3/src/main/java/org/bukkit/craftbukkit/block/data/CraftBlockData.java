// Stand-in of the server's internals (v26_3).
package org.bukkit.craftbukkit.block.data;

import net.minecraft.world.level.block.state.BlockState;

public abstract class CraftBlockData implements org.bukkit.block.data.BlockData {
    /**
     * Always null in this stub; the server returns the wrapped block state.
     */
    public BlockState getState() { return null; }
    public abstract CraftBlockData clone();
}
