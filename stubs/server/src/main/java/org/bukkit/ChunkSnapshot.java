// Stand-in for the server API (org.bukkit.ChunkSnapshot): a copy of a chunk's blocks taken at one time.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public interface ChunkSnapshot {

    int getX();

    int getZ();

    String getWorldName();

    Material getBlockType(int x, int y, int z);

    BlockData getBlockData(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    long getCaptureFullTime();

    boolean isSectionEmpty(int sy);

    /**
     * Always false here, unlike a real snapshot.
     */
    default boolean contains(BlockData block) {
        return false;
    }
}
