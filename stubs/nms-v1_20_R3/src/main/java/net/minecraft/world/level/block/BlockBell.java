// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.IBlockData;

public class BlockBell extends Block {
    public static int i(IBlockData state) {
        return 0;
    }
}
