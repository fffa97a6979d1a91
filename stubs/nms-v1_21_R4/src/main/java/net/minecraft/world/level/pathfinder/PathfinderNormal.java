// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.IBlockAccess;

public class PathfinderNormal extends PathfinderAbstract {
    public static PathType b(IBlockAccess level, BlockPosition pos) {
        return null;
    }
}
