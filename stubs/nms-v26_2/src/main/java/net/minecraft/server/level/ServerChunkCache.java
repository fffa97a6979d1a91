// Stand-in of the server's internals (v26_2).
package net.minecraft.server.level;

public class ServerChunkCache {
    public ChunkMap chunkMap;
}
