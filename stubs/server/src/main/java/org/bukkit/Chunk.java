// Stand-in for the server API (org.bukkit.Chunk): a 16x16 column of a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {

    int getX();

    int getZ();

    default long getChunkKey() {
        return getChunkKey(getX(), getZ());
    }

    static long getChunkKey(int x, int z) {
        return (long) x & 0xffffffffL | ((long) z & 0xffffffffL) << 32;
    }

    World getWorld();

    Block getBlock(int x, int y, int z);

    Entity[] getEntities();

    boolean isLoaded();

    boolean load();

    boolean load(boolean generate);

    boolean unload();

    boolean unload(boolean save);

    default ChunkSnapshot getChunkSnapshot() {
        return getChunkSnapshot(true, false, false);
    }

    /**
     * All three flags are ignored, unlike the server, whose snapshot honours them when copying
     * heights and biomes.
     */
    default ChunkSnapshot getChunkSnapshot(boolean includeMaxblocky, boolean includeBiome, boolean includeBiomeTempRain) {
        return new io.lumine.stub.server.StubChunkSnapshot(this);
    }

    boolean isForceLoaded();

    void setForceLoaded(boolean forced);
}
