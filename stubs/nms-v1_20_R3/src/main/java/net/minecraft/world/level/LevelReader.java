// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    ChunkAccess a(int chunkX, int chunkZ, ChunkStatus status, boolean load);
}
