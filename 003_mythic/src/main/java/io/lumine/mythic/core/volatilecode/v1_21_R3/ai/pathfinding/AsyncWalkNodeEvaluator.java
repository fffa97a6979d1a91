package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfinderNormal;

/**
 * Walk node evaluator for worker-thread searches, reading path types through an uncached context.
 */
final class AsyncWalkNodeEvaluator extends PathfinderNormal {

    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        // super.a must run first because it initialises the evaluator state; only its cached
        // context is then replaced.
        super.a(level, mob);
        // Replace the context built by super.a with an uncached one.
        b = new UncachedPathfindingContext(level, mob);
    }

    /** Path type of the block at {@code pos}. */
    static PathType pathTypeFromState(IBlockAccess level, BlockPosition pos) {
        // Exposes the protected static lookup so the uncached context can call it.
        return b(level, pos);
    }
}
