// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus n = null;
}
