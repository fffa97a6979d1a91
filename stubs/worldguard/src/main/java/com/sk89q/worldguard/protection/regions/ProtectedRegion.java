// Stand-in for WorldGuard's API: com.sk89q.worldguard.protection.regions.ProtectedRegion, a named region with bounds.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.Locale;

public abstract class ProtectedRegion implements Comparable<ProtectedRegion> {

	private final String id;
	private BlockVector3 min = BlockVector3.ZERO;
	private BlockVector3 max = BlockVector3.ZERO;

	/**
	 * Any id is taken here, while WorldGuard throws IllegalArgumentException for an id with
	 * characters outside its allowed set.
	 */
	protected ProtectedRegion(String id) {
		// Ids are not case sensitive; they are kept in lower case.
		this.id = id.toLowerCase(Locale.ROOT);
	}

	public String getId() {
		return id;
	}

	protected void setMinMaxPoints(BlockVector3 pt1, BlockVector3 pt2) {
		this.min = pt1.getMinimum(pt2);
		this.max = pt1.getMaximum(pt2);
	}

	public BlockVector3 getMinimumPoint() {
		return min;
	}

	public BlockVector3 getMaximumPoint() {
		return max;
	}

	public abstract boolean contains(BlockVector3 position);

	@Override
	public int compareTo(ProtectedRegion other) {
		return id.compareTo(other.id);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProtectedRegion other && other.id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "ProtectedRegion{id='" + id + "'}";
	}
}
