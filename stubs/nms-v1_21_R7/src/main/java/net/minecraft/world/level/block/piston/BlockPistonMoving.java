// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyPistonType;
import net.minecraft.world.level.block.state.properties.IBlockState;

public class BlockPistonMoving extends Block {
    public static final IBlockState<EnumDirection> b_2 = null;
    public static final IBlockState<BlockPropertyPistonType> c = null;
    public static TileEntity a(BlockPosition arg0, IBlockData arg1, IBlockData arg2, EnumDirection arg3, boolean arg4, boolean arg5) {
        return null;
    }
}
