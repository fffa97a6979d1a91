// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.IChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface IWorldReader extends ICollisionAccess {
    default IChunkAccess a(int arg0, int arg1, ChunkStatus arg2, boolean arg3) {
        return null;
    }
}
