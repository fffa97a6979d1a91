// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.IBlockAccess;

public class PathfinderNormal extends PathfinderAbstract {
    protected static PathType b(IBlockAccess arg0, BlockPosition arg1) {
        return null;
    }
}
