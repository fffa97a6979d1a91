package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;

/**
 * Fly node evaluator that binds an {@link UncachedPathfindingContext} to the given region.
 */
final class AsyncFlyNodeEvaluator extends FlyNodeEvaluator {

    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        super.prepare(level, mob);
        // Replaces the context set by super.prepare with an uncached one bound to the same region
        // and mob.
        this.currentContext = new UncachedPathfindingContext(level, mob);
    }
}
