// Stand-in of the server's internals (v26_3).
package net.minecraft.server.level;

public class ServerChunkCache {
    /**
     * Always false here, whatever chunk is asked.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return false; }
}
