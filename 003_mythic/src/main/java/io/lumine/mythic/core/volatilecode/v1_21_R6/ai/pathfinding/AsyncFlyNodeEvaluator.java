/*
 * Flying node evaluator that swaps in an UncachedPathfindingContext for each search.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathfinderFlying;

/**
 * Fly node evaluator that uses an {@link UncachedPathfindingContext}.
 */
final class AsyncFlyNodeEvaluator extends PathfinderFlying {

	@Override
	public void a(ChunkCache level, EntityInsentient mob) {
		super.a(level, mob);
		// Assigned after super.a so this context replaces whatever the inherited setup left in b.
		this.b = new UncachedPathfindingContext(level, mob);
	}
}
