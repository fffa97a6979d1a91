/*
 * A ChunkCache over the area between two block positions, in which every block-entity lookup
 * returns null and profiling goes to the shared disabled profiler.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.profiling.GameProfilerDisabled;
import net.minecraft.util.profiling.GameProfilerFiller;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * {@link ChunkCache} that returns no block entities and a disabled profiler.
 */
final class AsyncRegion extends ChunkCache {

    AsyncRegion(World level, BlockPosition from, BlockPosition to) {
        super(level, from, to);
    }

    /**
     * Returns null for any position, so anything reading blocks through this region never gets a
     * block entity back.
     */
    @Override
    public TileEntity c_(BlockPosition pos) {
        return null;
    }

    @Override
    public GameProfilerFiller a() {
        return GameProfilerDisabled.a;
    }
}
