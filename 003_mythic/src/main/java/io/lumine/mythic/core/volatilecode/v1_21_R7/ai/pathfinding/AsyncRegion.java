package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;

/**
 * Region of the world around the mob, read by pathfinding workers. Block entity lookups always
 * return null.
 */
final class AsyncRegion extends ChunkCache {

    AsyncRegion(World level, BlockPosition start, BlockPosition end) {
        super(level, start, end);
    }

    /**
     * Workers never touch block entities from off the main thread; path types are worked out from
     * block states alone.
     */
    public TileEntity c_(BlockPosition pos) {
        return null;
    }
}
