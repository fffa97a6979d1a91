// Stand-in of the server's internals (v26_1).
package ca.spottedleaf.moonrise.patches.chunk_system.level.entity;

public class EntityLookup {
    /**
     * Always null here.
     */
    public ChunkEntitySlices getChunk(int chunkX, int chunkZ) { return null; }
}
