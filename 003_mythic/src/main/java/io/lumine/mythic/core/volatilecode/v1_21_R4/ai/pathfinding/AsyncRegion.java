/*
 * A ChunkCache over the area between two corner positions whose block-entity lookup always answers
 * null; all other block reads are inherited.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * A {@link ChunkCache} that reports no block entities.
 */
final class AsyncRegion extends ChunkCache {

    AsyncRegion(World level, BlockPosition start, BlockPosition end) {
        super(level, start, end);
    }

    @Override
    public TileEntity c_(BlockPosition pos) {
        // Callers therefore see no block entity at any position.
        return null;
    }
}
