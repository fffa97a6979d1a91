// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.IBlockData;

public class BlockPiston extends Block {
    public static boolean a(IBlockData arg0, World arg1, BlockPosition arg2, EnumDirection arg3, boolean arg4, EnumDirection arg5) {
        return false;
    }
}
