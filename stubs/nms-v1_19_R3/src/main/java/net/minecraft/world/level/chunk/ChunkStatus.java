// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.level.chunk;

public class ChunkStatus {

    public static final ChunkStatus o = null;
}
