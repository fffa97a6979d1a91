package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable box of blocks between two corners, both ends included. The corners are sorted on
 * each axis, so min holds the smallest and max the largest coordinates; the world is the first
 * corner's.
 */
public final class BlockRegion {

	public static BlockRegion of(BlockPosition a, BlockPosition b) {
		Preconditions.checkNotNull(a, "a");
		Preconditions.checkNotNull(b, "b");
		// Example: corners (5,70,-2) and (1,64,3) give min (1,64,-2) and max (5,70,3). b's world
		// is never read, so both corners take a's world.
		BlockPosition min = BlockPosition.of(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()), a.getWorld());
		BlockPosition max = BlockPosition.of(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()), a.getWorld());
		// Both stored corners carry the same world, and min is at most max on every axis.
		return new BlockRegion(min, max);
	}

	private final BlockPosition min;
	private final BlockPosition max;

	private BlockRegion(BlockPosition min, BlockPosition max) {
		this.min = min;
		this.max = max;
	}

	public BlockPosition getMin() {
		return this.min;
	}

	public BlockPosition getMax() {
		return this.max;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BlockRegion other))
			return false;
		// Since the corners are sorted, two regions made from opposite corner pairs of the same
		// box are equal.
		return Objects.equals(this.min, other.min)
				&& Objects.equals(this.max, other.max);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.min, this.max);
	}

	@Override
	public String toString() {
		return "BlockRegion(min=" + this.min + ", max=" + this.max + ")";
	}
}
