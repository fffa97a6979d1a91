// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface LevelReader extends BlockGetter {
    default ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) { return null; }
}
