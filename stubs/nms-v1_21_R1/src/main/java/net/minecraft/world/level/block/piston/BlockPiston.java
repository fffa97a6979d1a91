// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.IBlockData;

public class BlockPiston extends Block {
    /**
     * Always false here, unlike the server's check of the given state.
     */
    public static boolean a(IBlockData state, World level, BlockPosition pos, EnumDirection direction, boolean extending, EnumDirection facing) { return false; }
}
