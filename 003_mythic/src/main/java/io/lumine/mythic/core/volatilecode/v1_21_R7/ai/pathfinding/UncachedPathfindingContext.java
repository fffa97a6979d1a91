/*
 * A PathfindingContext whose a(x, y, z) asks AsyncWalkNodeEvaluator for a fresh path type on every
 * call. Each call rewrites one shared mutable position, so one instance serves only one thread at
 * a time.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

// Computes the path type on every lookup instead of caching it.
final class UncachedPathfindingContext extends PathfindingContext {

    /**
     * Reused on every lookup instead of allocating a new position.
     */
    private final BlockPosition.MutableBlockPosition pos = new BlockPosition.MutableBlockPosition();

    UncachedPathfindingContext(ICollisionAccess level, EntityInsentient mob) {
        super(level, mob);
    }

    public PathType a(int x, int y, int z) {
        return AsyncWalkNodeEvaluator.pathTypeFromState(this.a(), this.pos.d(x, y, z));
    }
}
