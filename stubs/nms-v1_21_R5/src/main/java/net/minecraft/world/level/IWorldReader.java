// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.IChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface IWorldReader extends ICollisionAccess {
    default IChunkAccess a(int chunkX, int chunkZ, ChunkStatus status, boolean require) {

        return null;
    }
}
