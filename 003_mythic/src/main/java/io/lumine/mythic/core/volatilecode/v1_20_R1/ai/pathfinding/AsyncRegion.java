package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.profiling.GameProfilerDisabled;
import net.minecraft.util.profiling.GameProfilerFiller;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * A {@link ChunkCache} for use off the game thread: block entities report absent and profiling uses the shared
 * disabled profiler.
 */
final class AsyncRegion extends ChunkCache {

    AsyncRegion(net.minecraft.world.level.World world, BlockPosition start, BlockPosition end) {
        super(world, start, end);
    }

    /**
     * Always reports no block entity, so workers never read block entity state.
     */
    @Override
    public TileEntity c_(BlockPosition pos) {
        return null;
    }

    @Override
    public GameProfilerFiller a() {
        // A shared disabled profiler, so path searches off the main thread record nothing.
        return GameProfilerDisabled.a;
    }

}
