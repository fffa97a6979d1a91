// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class TagsBlock {
    public static final TagKey<Block> aY = null;
}
