/*
 * Computes each path type straight from the block state at that position, instead of going through
 * the inherited context's cache; the walk evaluator installs it for each search.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * A {@link PathfindingContext} that looks up path types directly instead of caching them.
 */
final class UncachedPathfindingContext extends PathfindingContext {

    /**
     * One mutable position is reused by every lookup, so queries allocate nothing, but an instance
     * must serve one thread at a time.
     */
    private final BlockPosition.MutableBlockPosition pos = new BlockPosition.MutableBlockPosition();

    UncachedPathfindingContext(ICollisionAccess level, EntityInsentient mob) {
        super(level, mob);
    }

    @Override
    public PathType a(int x, int y, int z) {
        return AsyncWalkNodeEvaluator.pathTypeFromState(this.a(), this.pos.d(x, y, z));
    }
}
