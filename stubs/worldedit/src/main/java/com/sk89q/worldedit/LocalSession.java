// Stand-in for the WorldEdit API: com.sk89q.worldedit.LocalSession, one player's WorldEdit state (the selection).
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;

public class LocalSession {

	private RegionSelector selector = new CuboidRegionSelector(null);

	/**
	 * The world of the current selection, or null when nothing was selected.
	 */
	public synchronized World getSelectionWorld() {
		return selector.getWorld();
	}

	/**
	 * The selector for the world; a selector for another world is replaced by an empty one.
	 */
	public synchronized RegionSelector getRegionSelector(World world) {
		if (selector.getWorld() == null || !selector.getWorld().equals(world)) {
			// A new cuboid here; WorldEdit clears the existing selector instead.
			selector = new CuboidRegionSelector(world);
		}
		return selector;
	}

	public synchronized void setRegionSelector(World world, RegionSelector selector) {
		selector.setWorld(world);
		this.selector = selector;
	}

	public synchronized Region getSelection(World world) throws IncompleteRegionException {
		if (world == null || !world.equals(selector.getWorld())) {
			throw new IncompleteRegionException();
		}
		return selector.getRegion();
	}
}
