package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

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

	/**
	 * Block entities are never looked up through this region.
	 */
	@Override
	public TileEntity c_(BlockPosition pos) {
		// Lets searches read blocks through this region without touching block entity state.
		return null;
	}

}
