package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfinderNormal;

/**
 * A grounded evaluator whose context looks up path types without caching them.
 */
final class AsyncWalkNodeEvaluator extends PathfinderNormal {

    @Override
    public void a(ChunkCache level, EntityInsentient mob) {
        super.a(level, mob);
        // replace the context set up by the superclass with the uncached one
        this.b = new UncachedPathfindingContext(level, mob);
    }

    /**
     * Static bridge that lets the context reach the protected block-state lookup.
     */
    static PathType pathTypeFromState(IBlockAccess level, BlockPosition pos) {
        return b(level, pos);
    }
}
