// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.profiling.GameProfilerFiller;
import net.minecraft.world.level.block.entity.TileEntity;

public class ChunkCache {
    /**
     * Keeps no argument, unlike the server's class.
     */
    public ChunkCache(World world, BlockPosition start, BlockPosition end) {
    }

    public TileEntity c_(BlockPosition pos) { return null; }

    public GameProfilerFiller a() { return null; }
}
