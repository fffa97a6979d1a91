// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    /**
     * Null here, unlike the server's constant.
     */
    public static final ChunkStatus FULL = null;
}
