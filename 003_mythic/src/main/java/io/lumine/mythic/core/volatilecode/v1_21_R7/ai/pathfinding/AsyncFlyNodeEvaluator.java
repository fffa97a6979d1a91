/*
 * Flying node evaluator that runs the base setup on each prepare call and then replaces its
 * context with an UncachedPathfindingContext for the same region and mob.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathfinderFlying;

final class AsyncFlyNodeEvaluator extends PathfinderFlying {
    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(level, mob);
        this.b = new UncachedPathfindingContext(level, mob);
    }
}
