package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathfinderFlying;

/**
 * Flying node evaluator that replaces the evaluator's context with an
 * {@link UncachedPathfindingContext}.
 */
final class AsyncFlyNodeEvaluator extends PathfinderFlying {

    /**
     * The superclass runs first, then its context is replaced with the uncached one, so the order
     * of these two calls matters.
     */
    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(level, mob);
        this.b = new UncachedPathfindingContext(level, mob);
    }
}
