// Stand-in for the WorldEdit API: com.sk89q.worldedit.regions.selector.CuboidRegionSelector, a two-corner selection.
package com.sk89q.worldedit.regions.selector;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.world.World;

public class CuboidRegionSelector implements RegionSelector {

	private World world;
	private BlockVector3 position1;
	private BlockVector3 position2;

	public CuboidRegionSelector(World world) {
		this(world, null, null);
	}

	public CuboidRegionSelector(World world, BlockVector3 position1, BlockVector3 position2) {
		this.world = world;
		this.position1 = position1;
		this.position2 = position2;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public void setWorld(World world) {
		this.world = world;
	}

	/**
	 * Real WorldEdit's selectPrimary and selectSecondary also take a SelectorLimits argument; this
	 * stub takes only the position and applies no limits.
	 */
	public boolean selectPrimary(BlockVector3 position) {
		boolean changed = !position.equals(position1);
		position1 = position;
		return changed;
	}

	public boolean selectSecondary(BlockVector3 position) {
		boolean changed = !position.equals(position2);
		position2 = position;
		return changed;
	}

	@Override
	public boolean isDefined() {
		return position1 != null && position2 != null;
	}

	@Override
	public CuboidRegion getIncompleteRegion() {
		return new CuboidRegion(world,
				position1 == null ? BlockVector3.ZERO : position1,
				position2 == null ? BlockVector3.ZERO : position2);
	}

	@Override
	public Region getRegion() throws IncompleteRegionException {
		if (!isDefined()) {
			throw new IncompleteRegionException();
		}
		return new CuboidRegion(world, position1, position2);
	}
}
