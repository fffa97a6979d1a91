// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.IBlockData;

public class Block {
    public static int j(IBlockData state) {
        return 0;
    }
}
