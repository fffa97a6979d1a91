package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfinderNormal;

/**
 * {@link PathfinderNormal} that uses an {@link UncachedPathfindingContext}, and exposes the static path type
 * lookup to it through {@link #pathTypeFromState}.
 */
final class AsyncWalkNodeEvaluator extends PathfinderNormal {

    /**
     * Replaces the context that super sets up, so it must run after the super call.
     */
    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(
                level,
                mob
        );
        a = new UncachedPathfindingContext(
                level,
                mob
        );
    }

    /**
     * Gives UncachedPathfindingContext access to the inherited static lookup.
     */
    static PathType pathTypeFromState(IBlockAccess level, BlockPosition pos) {
        return b(
                level,
                pos
        );
    }
}
