package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfinderNormal;

/**
 * {@link PathfinderNormal} whose pathfinding context does not cache path types.
 */
final class AsyncWalkNodeEvaluator extends PathfinderNormal {

	/**
	 * Prepares as usual, then swaps in an {@link UncachedPathfindingContext}.
	 */
	@Override
	public void a(ChunkCache level, EntityInsentient mob) {
		super.a(level, mob);
		// Must follow super.a, which sets its own context that this line then replaces.
		this.b = new UncachedPathfindingContext(level, mob);
	}

	/**
	 * Path type of the block at {@code pos}, computed straight from the level.
	 */
	static PathType pathTypeFromState(IBlockAccess level, BlockPosition pos) {
		// Exposes the inherited static lookup to the context in this package.
		return b(level, pos);
	}

}
