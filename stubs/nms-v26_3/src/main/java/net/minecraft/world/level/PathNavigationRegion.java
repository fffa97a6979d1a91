// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The region keeps nothing here and getBlockEntity always gives null, unlike the server's region,
 * which caches the chunks between both corners.
 */
public class PathNavigationRegion implements CollisionGetter {
    public PathNavigationRegion(Level level, BlockPos start, BlockPos end) { }
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }
}
