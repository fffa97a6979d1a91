// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;

public class ChunkCache {
    public ChunkCache(World level, BlockPosition start, BlockPosition end) {
    }
}
