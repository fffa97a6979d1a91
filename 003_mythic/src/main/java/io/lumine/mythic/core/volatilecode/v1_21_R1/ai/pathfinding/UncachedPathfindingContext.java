/*
 * Pathfinding context whose path-type lookup works out each answer again from a() through
 * AsyncWalkNodeEvaluator, rather than storing results.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * {@link PathfindingContext} that looks up path types directly instead of caching them.
 */
final class UncachedPathfindingContext extends PathfindingContext {

    /**
     * One mutable position is reused by every lookup, so an instance must not serve two lookups at
     * the same time.
     */
    private final BlockPosition.MutableBlockPosition pos = new BlockPosition.MutableBlockPosition();

    UncachedPathfindingContext(ICollisionAccess level, EntityInsentient mob) {
        super(
                level,
                mob
        );
    }

    @Override
    public PathType a(int x, int y, int z) {
        // Sets pos to the requested coordinates, then reads the static path type at that spot.
        return AsyncWalkNodeEvaluator.pathTypeFromState(
                a(),
                pos.d(
                        x,
                        y,
                        z
                )
        );
    }
}
