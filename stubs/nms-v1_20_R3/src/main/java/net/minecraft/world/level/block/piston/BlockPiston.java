// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.state.IBlockData;

public class BlockPiston {
    public static boolean a(IBlockData state, World level, BlockPosition pos, EnumDirection direction, boolean extending,
                            EnumDirection facing) {
        return false;
    }
}
