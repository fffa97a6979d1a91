package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Navigation region for path searches that never reports a block entity.
 */
final class AsyncRegion extends PathNavigationRegion {

    /**
     * Bounds the block view the search may read to the box between start and end.
     */
    AsyncRegion(Level level, BlockPos start, BlockPos end) {
        super(level, start, end);
    }

    /**
     * Block entities are never reported, so a search never reads them through this region.
     */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }
}
