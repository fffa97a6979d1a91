// Stand-in of the server's internals (v26_3).
package net.minecraft.server.level;

import net.minecraft.world.level.NaturalSpawner;

public class ServerChunkCache {
    public ChunkMap chunkMap;
    public NaturalSpawner.SpawnState getLastSpawnState() { return null; }
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return false; }
}
