// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class TagsBlock {
    public static TagKey<Block> aJ;
}
