// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.IBlockData;

public class Block {
    public static int j(IBlockData arg0) {
        return 0;
    }
}
