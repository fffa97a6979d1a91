// Stand-in for the WorldEdit API: com.sk89q.worldedit.regions.RegionSelector, a player's selection in the making.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.world.World;

public interface RegionSelector {

	World getWorld();

	void setWorld(World world);

	boolean isDefined();

	/**
	 * The region as far as it has been selected; points not selected yet are zero.
	 */
	Region getIncompleteRegion();

	Region getRegion() throws IncompleteRegionException;
}
