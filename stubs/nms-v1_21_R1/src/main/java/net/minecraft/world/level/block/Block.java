// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.IBlockData;

public class Block {
    public static int i(IBlockData state) { return 0; }
    public IBlockData o() { return null; }
}
