/*
 * Path context that reads every path type straight from its level through the walk evaluator's
 * block lookup, with no per-solve cache.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/** Path context which queries the level directly instead of Mojang's per-solve block cache. */
final class UncachedPathfindingContext extends PathfindingContext {

    /**
     * One reused mutable position per context, so lookups allocate nothing but the context must
     * stay on one thread.
     */
    private final BlockPosition.MutableBlockPosition pos = new BlockPosition.MutableBlockPosition();

    UncachedPathfindingContext(ICollisionAccess level, EntityInsentient mob) {
        super(level, mob);
    }

    public PathType a(int x, int y, int z) {
        return AsyncWalkNodeEvaluator.pathTypeFromState(this.a(), this.pos.d(x, y, z));
    }
}
