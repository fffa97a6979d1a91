// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    default BlockState getBlockState(BlockPos pos) { return null; }
}
