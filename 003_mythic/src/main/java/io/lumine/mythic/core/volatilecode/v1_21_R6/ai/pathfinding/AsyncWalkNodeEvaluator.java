package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfinderNormal;

/**
 * {@link PathfinderNormal} for {@link Workers.Kind#WALK} whose context looks
 * up path types without caching them.
 */
final class AsyncWalkNodeEvaluator extends PathfinderNormal {
    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(level, mob);
        // Runs after super.a so the uncached context replaces the one the superclass sets up.
        b = new UncachedPathfindingContext(level, mob);
    }

    /** The vanilla uncached lookup, for {@link UncachedPathfindingContext}. */
    static PathType pathTypeFromState(IBlockAccess level, BlockPosition pos) {
        return b(level, pos);
    }
}
