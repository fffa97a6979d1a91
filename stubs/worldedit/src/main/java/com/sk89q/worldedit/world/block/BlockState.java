// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BlockState, a block type with its properties.
package com.sk89q.worldedit.world.block;

public class BlockState implements BlockStateHolder<BlockState> {

	private final BlockType type;
	// Normalised text of the state: the type id, then the properties in brackets if there are any.
	private final String asString;

	private BlockState(BlockType type, String properties) {
		this.type = type;
		this.asString = properties == null || properties.isEmpty() ? type.getId() : type.getId() + "[" + properties + "]";
	}

	/**
	 * Parses a state such as {@code minecraft:chest[facing=north]} or {@code stone}.
	 */
	public static BlockState get(String state) {
		if (state == null || state.isBlank()) {
			throw new IllegalArgumentException("Empty block state");
		}
		String text = state.trim();
		int open = text.indexOf('[');
		if (open < 0) {
			return new BlockState(BlockTypes.get(text), null);
		}
		if (!text.endsWith("]")) {
			throw new IllegalArgumentException("Bad block state: " + state);
		}
		return new BlockState(BlockTypes.get(text.substring(0, open)), text.substring(open + 1, text.length() - 1));
	}

	@Override
	public BlockType getBlockType() {
		return type;
	}

	@Override
	public BlockState toImmutableState() {
		return this;
	}

	@Override
	public BaseBlock toBaseBlock() {
		return new BaseBlock(this);
	}

	@Override
	public String getAsString() {
		return asString;
	}

	@Override
	public boolean equals(Object obj) {
		// The text is compared, so the same properties in another order differ; WorldEdit compares
		// the type and property values.
		return obj instanceof BlockState other && other.asString.equals(asString);
	}

	@Override
	public int hashCode() {
		return asString.hashCode();
	}

	@Override
	public String toString() {
		return asString;
	}
}
