// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3.block.data;

import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.block.data.BlockData;

public abstract class CraftBlockData implements BlockData {
    /**
     * Always null; CraftBukkit returns the wrapped block state.
     */
    public IBlockData getState() {
        return null;
    }

    @Override
    public abstract BlockData clone();
}
