package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * An immutable box between two positions. The corners are sorted on each axis, so min holds the
 * smallest and max the largest coordinates; the world is the first corner's.
 */
public final class Region {

	public static Region of(Position a, Position b) {
		Preconditions.checkNotNull(a, "a");
		Preconditions.checkNotNull(b, "b");
		// Each axis is sorted on its own: corners (5,0,-3) and (1,4,2) give min (1,0,-3) and max
		// (5,4,2). Both corners take a's world; b's world is ignored.
		Position min = Position.of(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()), a.getWorld());
		Position max = Position.of(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()), a.getWorld());
		return new Region(min, max);
	}

	private final Position min;
	private final Position max;

	private Region(Position min, Position max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Whether the point lies inside the box, edges included. The world is not compared.
	 */
	public boolean inRegion(double x, double y, double z) {
		// The bounds are the raw coordinates, not whole blocks: with max x 5.0, x 5.0 is inside
		// but 5.5 is not.
		return x >= this.min.getX() && x <= this.max.getX()
				&& y >= this.min.getY() && y <= this.max.getY()
				&& z >= this.min.getZ() && z <= this.max.getZ();
	}

	/**
	 * Every block from the min corner's block to the max corner's block, both included, ordered
	 * x, then z, then y fastest. Empty when the world is not loaded.
	 */
	public List<Block> getBlocks() {
		List<Block> blocks = new ArrayList<>();
		// The min corner's world name is also the max corner's, because of().
		World world = Bukkit.getWorld(this.min.getWorld());
		if (world == null) {
			return blocks;
		}
		// Bounds are block coordinates, both included: x from 1.2 to 3.7 covers blocks 1, 2 and 3.
		// The list holds (dx+1)(dy+1)(dz+1) blocks, built in full on each call.
		for (int x = this.min.getBlockX(); x <= this.max.getBlockX(); x++) {
			for (int z = this.min.getBlockZ(); z <= this.max.getBlockZ(); z++) {
				for (int y = this.min.getBlockY(); y <= this.max.getBlockY(); y++) {
					blocks.add(world.getBlockAt(x, y, z));
				}
			}
		}
		return blocks;
	}

	public Position getMin() {
		return this.min;
	}

	public Position getMax() {
		return this.max;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Region other))
			return false;
		return Objects.equals(this.min, other.min)
				&& Objects.equals(this.max, other.max);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.min, this.max);
	}

	@Override
	public String toString() {
		return "Region(min=" + this.min + ", max=" + this.max + ")";
	}
}
