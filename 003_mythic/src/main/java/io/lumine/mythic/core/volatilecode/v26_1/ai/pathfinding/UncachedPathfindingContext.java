/*
 * Answers each path-type query straight from the block state through AsyncWalkNodeEvaluator's
 * exposed static lookup, without any cached result.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;

/**
 * Pathfinding context that resolves path types straight from the level instead of a cache.
 */
final class UncachedPathfindingContext extends PathfindingContext {

    /**
     * One mutable position is reused for every lookup, so each call overwrites the previous
     * coordinates.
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
