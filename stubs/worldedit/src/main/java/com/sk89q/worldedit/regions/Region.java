// Stand-in for the WorldEdit API: com.sk89q.worldedit.regions.Region, a set of block positions.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public interface Region extends Iterable<BlockVector3> {

	BlockVector3 getMinimumPoint();

	BlockVector3 getMaximumPoint();

	/**
	 * Size along x.
	 */
	int getWidth();

	/**
	 * Size along y.
	 */
	int getHeight();

	/**
	 * Size along z.
	 */
	int getLength();

	boolean contains(BlockVector3 position);

	World getWorld();
}
