/*
 * Computes each path type fresh from the block state at the requested coordinates instead of going
 * through PathfindingContext's cache.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * A pathfinding context that looks up path types without caching them
 */
final class UncachedPathfindingContext extends PathfindingContext {
	/**
	 * One mutable position reused by every lookup, set in place rather than allocated per call.
	 */
	private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

	UncachedPathfindingContext(final CollisionGetter level, final Mob mob) {
		super(level, mob);
	}

	@Override
	public PathType getPathTypeFromState(final int x, final int y, final int z) {
		return AsyncWalkNodeEvaluator.pathTypeFromState(level(), this.pos.set(x, y, z));
	}
}
