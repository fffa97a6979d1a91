// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.mask.ExistingBlockMask, matches positions that are not air.
package com.sk89q.worldedit.function.mask;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

public class ExistingBlockMask implements Mask {

	private final Extent extent;

	public ExistingBlockMask(Extent extent) {
		this.extent = extent;
	}

	@Override
	public boolean test(BlockVector3 vector) {
		BlockType type = extent.getFullBlock(vector).getBlockType();
		return type != BlockTypes.AIR && type != BlockTypes.CAVE_AIR && type != BlockTypes.VOID_AIR;
	}
}
