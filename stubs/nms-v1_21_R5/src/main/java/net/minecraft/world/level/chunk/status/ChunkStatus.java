// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static ChunkStatus n;
}
