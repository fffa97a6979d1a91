package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfinderNormal;

/**
 * A {@code WalkNodeEvaluator} whose path types are looked up without the context's cache.
 */
final class AsyncWalkNodeEvaluator extends PathfinderNormal {

    /**
     * The context made by super is replaced at every setup, so path types are never served from
     * its cache.
     */
    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(level, mob);
        // The UncachedPathfindingContext is created after super.a, so it overwrites what super
        // set.
        this.b = new UncachedPathfindingContext(level, mob);
    }

    /**
     * Exposes the protected static {@code b(IBlockAccess, BlockPosition)}.
     */
    static PathType pathTypeFromState(IBlockAccess level, BlockPosition pos) {
        return PathfinderNormal.b(level, pos);
    }
}
