// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BaseBlock, a block state as stored in extents.
package com.sk89q.worldedit.world.block;

public class BaseBlock implements BlockStateHolder<BaseBlock> {

	/**
	 * Real BaseBlock also carries NBT data, which its equals checks; this stub keeps only the
	 * state.
	 */
	private final BlockState blockState;

	protected BaseBlock(BlockState blockState) {
		this.blockState = blockState;
	}

	@Override
	public BlockType getBlockType() {
		return blockState.getBlockType();
	}

	@Override
	public BlockState toImmutableState() {
		return blockState;
	}

	@Override
	public BaseBlock toBaseBlock() {
		return this;
	}

	@Override
	public String getAsString() {
		return blockState.getAsString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BaseBlock other && other.blockState.equals(blockState);
	}

	@Override
	public int hashCode() {
		return blockState.hashCode();
	}

	@Override
	public String toString() {
		return blockState.toString();
	}
}
