// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyPistonType;
import net.minecraft.world.level.block.state.properties.IBlockState;

public class BlockPistonMoving extends Block {
    public static IBlockState<EnumDirection> b;
    public static IBlockState<BlockPropertyPistonType> c;
    /**
     * Always null here; the server's method builds the moving-piston block entity.
     */
    public static TileEntity a(BlockPosition pos, IBlockData state, IBlockData movedState, EnumDirection direction, boolean extending, boolean isSourcePiston) { return null; }
}
