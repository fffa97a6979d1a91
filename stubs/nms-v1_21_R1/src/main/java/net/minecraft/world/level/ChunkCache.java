// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.profiling.GameProfilerFiller;

/**
 * The constructor ignores the world and bounds that the server's cache reads.
 */
public class ChunkCache implements IBlockAccess, ICollisionAccess {
    public ChunkCache(World level, BlockPosition from, BlockPosition to) { }
    public GameProfilerFiller a() { return null; }
}
