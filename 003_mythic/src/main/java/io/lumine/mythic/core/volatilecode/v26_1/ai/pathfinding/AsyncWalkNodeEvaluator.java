package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Walk node evaluator whose pathfinding context is swapped for an uncached one
 * (see {@link UncachedPathfindingContext}).
 */
final class AsyncWalkNodeEvaluator extends WalkNodeEvaluator {

    /**
     * The parent prepare installs its own context first; replacing it afterwards keeps the rest of
     * the parent setup.
     */
    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        super.prepare(level, mob);
        // Each search gets a fresh context, so no path-type cache is shared between searches.
        this.currentContext = new UncachedPathfindingContext(level, mob);
    }

    // Exposes the protected static lookup to UncachedPathfindingContext.
    static PathType pathTypeFromState(BlockGetter level, BlockPos pos) {
        return getPathTypeFromState(level, pos);
    }
}
