// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static int getId(BlockState state) { return 0; }
}
