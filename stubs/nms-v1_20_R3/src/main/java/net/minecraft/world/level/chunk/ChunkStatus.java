// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static ChunkStatus n;
}
