package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathfinderFlying;

/**
 * Flying node evaluator that replaces the pathfinding context with an
 * {@link UncachedPathfindingContext}.
 */
final class AsyncFlyNodeEvaluator extends PathfinderFlying {

    @Override
    public void a(ChunkCache world, EntityInsentient mob) {
        super.a(world, mob);
        // The context is replaced after super.a(), so it overwrites the one the superclass just
        // created for this region and mob.
        this.b = new UncachedPathfindingContext(world, mob);
    }
}
