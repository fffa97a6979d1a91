/*
 * A walk node evaluator whose prepared context reads path types directly rather than from a cache.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * A {@link WalkNodeEvaluator} whose prepared context reads path types without caching.
 */
final class AsyncWalkNodeEvaluator extends WalkNodeEvaluator {

    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        // super sets up first; its context is then replaced.
        super.prepare(level, mob);
        currentContext = new UncachedPathfindingContext(level, mob);
    }

    /**
     * Widens the protected static lookup to package access for UncachedPathfindingContext.
     */
    static PathType pathTypeFromState(BlockGetter level, BlockPos pos) {
        return getPathTypeFromState(level, pos);
    }
}
