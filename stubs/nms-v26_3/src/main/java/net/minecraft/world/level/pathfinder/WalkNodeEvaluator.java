// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/**
 * getPathTypeFromState gives null here, unlike the server's evaluator, which always returns a path
 * type.
 */
public class WalkNodeEvaluator extends NodeEvaluator {
    protected static PathType getPathTypeFromState(BlockGetter level, BlockPos pos) { return null; }
}
