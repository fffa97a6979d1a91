// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.IChunkAccess;

public interface IWorldReader {
    IBlockData a_(BlockPosition pos);

    IChunkAccess a(int chunkX, int chunkZ, ChunkStatus status, boolean load);
}
