/*
 * Fly node evaluator that, after the normal prepare, replaces the pathfinding context with an
 * UncachedPathfindingContext built from the same region and mob.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;

final class AsyncFlyNodeEvaluator extends FlyNodeEvaluator {

    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        super.prepare(level, mob);
        this.currentContext = new UncachedPathfindingContext(level, mob);
    }
}
