// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BlockType, one per block id.
package com.sk89q.worldedit.world.block;

public class BlockType {

	private final String id;

	BlockType(String id) {
		this.id = id;
	}

	/**
	 * The namespaced id, e.g. {@code minecraft:chest}.
	 */
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
