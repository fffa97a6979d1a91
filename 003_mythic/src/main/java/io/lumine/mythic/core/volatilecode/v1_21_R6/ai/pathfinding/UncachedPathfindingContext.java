package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * Pathfinding context that looks up every path type directly
 * ({@link AsyncWalkNodeEvaluator#pathTypeFromState}) instead of caching it.
 */
final class UncachedPathfindingContext extends PathfindingContext {
    /** Reused scratch position. */
    private final BlockPosition.MutableBlockPosition pos = new BlockPosition.MutableBlockPosition();

    UncachedPathfindingContext(ICollisionAccess level, EntityInsentient mob) {
        super(level, mob);
    }

    @Override
    public PathType a(int x, int y, int z) {
        // The shared scratch position is safe only because each context is used on one thread, as
        // Workers gives each thread its own pathfinders.
        return AsyncWalkNodeEvaluator.pathTypeFromState(a(), pos.d(x, y, z));
    }
}
