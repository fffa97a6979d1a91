package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Walk-style node evaluator that replaces the pathfinding context set up in {@code prepare} with an
 * uncached one
 *
 * <p>Also exposes the protected static 'getPathTypeFromState' to allow access from the context
 */
final class AsyncWalkNodeEvaluator extends WalkNodeEvaluator {

	@Override
	public void prepare(final PathNavigationRegion level, final Mob mob) {
		super.prepare(level, mob);
		// Set after super.prepare so it replaces the context the base class just made.
		this.currentContext = new UncachedPathfindingContext(level, mob);
	}

	/** Trampoline for the per-call getPathTypeFromState */
	static PathType pathTypeFromState(final BlockGetter level, final BlockPos pos) {
		// Needed because the base method is protected and static, so the context class cannot call
		// it directly.
		return getPathTypeFromState(level, pos);
	}
}
