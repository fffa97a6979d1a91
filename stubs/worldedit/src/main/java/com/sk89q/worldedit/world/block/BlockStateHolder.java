// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BlockStateHolder.
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends BlockStateHolder<B>> {

	BlockType getBlockType();

	BlockState toImmutableState();

	BaseBlock toBaseBlock();

	/**
	 * The state as text, e.g. {@code minecraft:chest[facing=north]}.
	 */
	String getAsString();
}
