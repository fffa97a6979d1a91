// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {

    /**
     * Returns null, while the server returns the block state at the position.
     */
    public BlockState getBlockState(BlockPos pos) {
        return null;
    }
}
