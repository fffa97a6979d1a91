// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathMode;

public class IBlockData {
    public boolean a(Block block) { return false; }

    public boolean a(IWorldReader world, BlockPosition pos, PathMode mode) { return false; }

    public boolean i() { return false; }
}
