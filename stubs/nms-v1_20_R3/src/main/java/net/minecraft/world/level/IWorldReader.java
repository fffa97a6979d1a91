// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

public interface IWorldReader {
    IBlockData a_(BlockPosition pos);
}
