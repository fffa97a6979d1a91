// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard, a clipboard held in memory.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockTypes;

public class BlockArrayClipboard implements Clipboard {

	private static final BaseBlock AIR = BlockState.get(BlockTypes.AIR.getId()).toBaseBlock();

	private final Region region;
	private final BlockVector3 min;
	private final BlockVector3 max;
	// One block per position of the region's bounding box, x fastest, then z, then y; null is air.
	private final BaseBlock[] blocks;
	private BlockVector3 origin;

	public BlockArrayClipboard(Region region) {
		this.region = region;
		this.min = region.getMinimumPoint();
		this.max = region.getMaximumPoint();
		this.origin = min;
		long volume = (long) region.getWidth() * region.getHeight() * region.getLength();
		if (volume > Integer.MAX_VALUE - 8) {
			throw new IllegalArgumentException("Region too large for a clipboard: " + volume + " blocks");
		}
		this.blocks = new BaseBlock[(int) volume];
	}

	@Override
	public Region getRegion() {
		return region;
	}

	@Override
	public BlockVector3 getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(BlockVector3 origin) {
		this.origin = origin;
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return min;
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return max;
	}

	@Override
	public BlockState getBlock(BlockVector3 position) {
		return getFullBlock(position).toImmutableState();
	}

	@Override
	public synchronized BaseBlock getFullBlock(BlockVector3 position) {
		int index = index(position);
		if (index < 0 || blocks[index] == null) {
			return AIR;
		}
		return blocks[index];
	}

	/**
	 * Stores the block; positions outside the region are ignored and return false.
	 */
	@Override
	public synchronized <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) {
		int index = index(position);
		if (index < 0 || !region.contains(position)) {
			return false;
		}
		blocks[index] = block.toBaseBlock();
		return true;
	}

	private int index(BlockVector3 position) {
		int x = position.getX() - min.getX();
		int y = position.getY() - min.getY();
		int z = position.getZ() - min.getZ();
		int width = max.getX() - min.getX() + 1;
		int length = max.getZ() - min.getZ() + 1;
		int height = max.getY() - min.getY() + 1;
		if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= length) {
			return -1;
		}
		return (y * length + z) * width + x;
	}
}
