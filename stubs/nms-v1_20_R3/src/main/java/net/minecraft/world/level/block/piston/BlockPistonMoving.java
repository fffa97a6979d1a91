// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyPistonType;
import net.minecraft.world.level.block.state.properties.IBlockState;

public class BlockPistonMoving {
    public static IBlockState<EnumDirection> b;
    public static IBlockState<BlockPropertyPistonType> c;

    public static TileEntity a(BlockPosition pos, IBlockData state, IBlockData movedState, EnumDirection direction,
                               boolean extending, boolean isSourcePiston) {
        return null;
    }
}
