// Stand-in for WorldGuard's API: com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion, a box-shaped region.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {

	public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
		super(id);
		setMinMaxPoints(pt1, pt2);
	}

	@Override
	public boolean contains(BlockVector3 pt) {
		BlockVector3 min = getMinimumPoint();
		BlockVector3 max = getMaximumPoint();
		return pt.getX() >= min.getX() && pt.getX() <= max.getX()
				&& pt.getY() >= min.getY() && pt.getY() <= max.getY()
				&& pt.getZ() >= min.getZ() && pt.getZ() <= max.getZ();
	}
}
