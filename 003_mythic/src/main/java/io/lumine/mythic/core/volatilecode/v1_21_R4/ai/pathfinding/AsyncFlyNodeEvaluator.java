/*
 * Flying node evaluator that swaps in a context built over the same chunk cache and mob.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathfinderFlying;

/**
 * Fly-path node evaluator bound to an {@link UncachedPathfindingContext}.
 */
final class AsyncFlyNodeEvaluator extends PathfinderFlying {

    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(level, mob);
        // Assigned after the inherited setup, so whatever that setup put in b is overwritten.
        this.b = new UncachedPathfindingContext(level, mob);
    }
}
