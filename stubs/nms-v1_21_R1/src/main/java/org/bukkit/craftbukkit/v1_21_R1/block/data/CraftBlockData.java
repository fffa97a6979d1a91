// Stand-in of the server's internals (v1_21_R1).
package org.bukkit.craftbukkit.v1_21_R1.block.data;

import net.minecraft.world.level.block.state.IBlockData;

public class CraftBlockData {
    /**
     * Always null here; CraftBukkit returns the wrapped block state.
     */
    public IBlockData getState() { return null; }
}
