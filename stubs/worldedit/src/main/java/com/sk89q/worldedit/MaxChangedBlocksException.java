// Stand-in for the WorldEdit API: com.sk89q.worldedit.MaxChangedBlocksException, thrown when an edit passes its block limit.
package com.sk89q.worldedit;

public class MaxChangedBlocksException extends WorldEditException {

	private final int maxBlocks;

	public MaxChangedBlocksException(int maxBlocks) {
		super("Max blocks changed in an operation reached (" + maxBlocks + ").");
		this.maxBlocks = maxBlocks;
	}

	public int getBlockLimit() {
		return maxBlocks;
	}
}
