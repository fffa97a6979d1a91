package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * A {@link ChunkCache} for worker threads that never serves block entities.
 */
final class AsyncRegion extends ChunkCache {
    AsyncRegion(World level, BlockPosition pos1, BlockPosition pos2) {
        super(level, pos1, pos2);
    }

    @Override
    public TileEntity c_(BlockPosition pos) {
        return null; // block entities are not served to workers
    }
}
