package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * Chunk window over a {@link World} for an async search.
 *
 * <p>Tile-entity lookups always return {@code null} here.
 */
final class AsyncRegion extends ChunkCache {

    AsyncRegion(World level, BlockPosition min, BlockPosition max) {
        super(level, min, max);
    }

    /**
     * Always reports no tile entity, so a worker-thread search never touches block entity state.
     */
    public TileEntity c_(BlockPosition pos) {
        return null;
    }
}
