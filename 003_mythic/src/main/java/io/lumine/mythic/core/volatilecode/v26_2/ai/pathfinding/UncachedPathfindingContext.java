package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * A {@link PathfindingContext} that reads path types straight from the level through a reused cursor instead of a cache.
 */
final class UncachedPathfindingContext extends PathfindingContext {

    /**
     * One cursor is reused for every lookup; that is only sound while one solve at a time uses
     * this context.
     */
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    UncachedPathfindingContext(CollisionGetter level, Mob mob) {
        super(level, mob);
    }

    @Override
    public PathType getPathTypeFromState(int x, int y, int z) {
        return AsyncWalkNodeEvaluator.pathTypeFromState(this.level(), this.pos.set(x, y, z));
    }
}
