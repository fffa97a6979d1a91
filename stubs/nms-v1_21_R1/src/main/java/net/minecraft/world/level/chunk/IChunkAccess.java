// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

public abstract class IChunkAccess {
    public IBlockData a_(BlockPosition pos) { return null; }
}
