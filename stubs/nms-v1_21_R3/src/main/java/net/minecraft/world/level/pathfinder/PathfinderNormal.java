// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.IBlockAccess;

public class PathfinderNormal extends PathfinderAbstract {
    protected static PathType b(IBlockAccess level, BlockPosition pos) { return null; }
}
