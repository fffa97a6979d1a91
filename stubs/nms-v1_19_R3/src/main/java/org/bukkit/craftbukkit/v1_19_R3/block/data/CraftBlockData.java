// Stand-in of the server's internals (v1_19_R3).
package org.bukkit.craftbukkit.v1_19_R3.block.data;

import net.minecraft.world.level.block.state.BlockState;

public abstract class CraftBlockData {

    /**
     * Always null here; CraftBukkit's version returns the wrapped block state.
     */
    public BlockState getState() {
        return null;
    }
}
