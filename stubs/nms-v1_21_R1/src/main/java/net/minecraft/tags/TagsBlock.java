// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class TagsBlock {
    public static TagKey<Block> aL;
}
