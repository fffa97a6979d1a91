/*
 * Wraps a PathNavigationRegion so node evaluation reads blocks through the superclass but always
 * sees no block entity.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A {@link PathNavigationRegion} that never hands out block entities
 */
final class AsyncRegion extends PathNavigationRegion {
	AsyncRegion(Level level, BlockPos start, BlockPos end) {
		super(level, start, end);
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		// Null for every position, present or not.
		return null;
	}
}
