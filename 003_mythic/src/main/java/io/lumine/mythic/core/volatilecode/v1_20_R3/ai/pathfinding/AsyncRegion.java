package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.profiling.GameProfilerDisabled;
import net.minecraft.util.profiling.GameProfilerFiller;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * A {@link ChunkCache} for path searches that serves no block entities and uses a disabled profiler.
 */
final class AsyncRegion extends ChunkCache {

    /**
     * @param source the level to read from
     * @param start one corner of the region
     * @param end the opposite corner of the region
     */
    AsyncRegion(World source, BlockPosition start, BlockPosition end) {
        // The region is captured at construction; reads outside it are served by ChunkCache's own
        // rules.
        super(source, start, end);
    }

    /** Block entities are never served. */
    public TileEntity c_(BlockPosition pos) {
        // No block entity lookups from a worker thread.
        return null;
    }

    /** Always the disabled profiler. */
    public GameProfilerFiller a() {
        // A worker thread never touches the server's live profiler.
        return GameProfilerDisabled.a;
    }
}
