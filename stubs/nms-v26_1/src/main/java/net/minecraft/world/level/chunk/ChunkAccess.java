// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    public BlockState getBlockState(BlockPos pos) { return null; }
}
