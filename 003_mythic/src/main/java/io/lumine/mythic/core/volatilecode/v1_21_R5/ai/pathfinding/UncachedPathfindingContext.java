package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * A pathfinding context that computes every path type afresh instead of
 * caching it.
 */
final class UncachedPathfindingContext extends PathfindingContext {

	/** Reused for every lookup. */
	private final BlockPosition.MutableBlockPosition pos = new BlockPosition.MutableBlockPosition();

	UncachedPathfindingContext(ICollisionAccess level, EntityInsentient mob) {
		super(level, mob);
	}

	@Override
	public PathType a(int x, int y, int z) {
		// The position object is reused, so the context must not be queried from two threads at
		// once.
		return AsyncWalkNodeEvaluator.pathTypeFromState(this.a(), this.pos.d(x, y, z));
	}

}
