// Stand-in for the WorldEdit API: com.sk89q.worldedit.regions.CuboidRegion, the box between two corners.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CuboidRegion implements Region {

	private final World world;
	private final BlockVector3 pos1;
	private final BlockVector3 pos2;

	public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
		this(null, pos1, pos2);
	}

	public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
		this.world = world;
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	public BlockVector3 getPos1() {
		return pos1;
	}

	public BlockVector3 getPos2() {
		return pos2;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return pos1.getMinimum(pos2);
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return pos1.getMaximum(pos2);
	}

	@Override
	public int getWidth() {
		return getMaximumPoint().getX() - getMinimumPoint().getX() + 1;
	}

	@Override
	public int getHeight() {
		return getMaximumPoint().getY() - getMinimumPoint().getY() + 1;
	}

	@Override
	public int getLength() {
		return getMaximumPoint().getZ() - getMinimumPoint().getZ() + 1;
	}

	@Override
	public boolean contains(BlockVector3 position) {
		BlockVector3 min = getMinimumPoint();
		BlockVector3 max = getMaximumPoint();
		return position.getX() >= min.getX() && position.getX() <= max.getX()
				&& position.getY() >= min.getY() && position.getY() <= max.getY()
				&& position.getZ() >= min.getZ() && position.getZ() <= max.getZ();
	}

	/**
	 * Walks x fastest, then z, then y.
	 */
	@Override
	public Iterator<BlockVector3> iterator() {
		BlockVector3 min = getMinimumPoint();
		BlockVector3 max = getMaximumPoint();
		return new Iterator<>() {
			private int x = min.getX();
			private int y = min.getY();
			private int z = min.getZ();

			@Override
			public boolean hasNext() {
				return y <= max.getY();
			}

			@Override
			public BlockVector3 next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				BlockVector3 next = BlockVector3.at(x, y, z);
				if (++x > max.getX()) {
					x = min.getX();
					if (++z > max.getZ()) {
						z = min.getZ();
						++y;
					}
				}
				return next;
			}
		};
	}

	@Override
	public String toString() {
		return getMinimumPoint() + " - " + getMaximumPoint();
	}
}
