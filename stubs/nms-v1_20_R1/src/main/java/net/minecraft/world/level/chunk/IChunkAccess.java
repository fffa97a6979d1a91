// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

public interface IChunkAccess {
    IBlockData a_(BlockPosition pos);
}
