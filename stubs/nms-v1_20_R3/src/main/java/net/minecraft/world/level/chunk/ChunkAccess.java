// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface ChunkAccess {
    BlockState getBlockState(BlockPos pos);
}
