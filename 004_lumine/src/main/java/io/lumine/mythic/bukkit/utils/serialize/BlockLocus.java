/*
 * Holds three integer block coordinates that cannot change after creation, and instances come only
 * from the static of factory. Equality, hashing and text all use x, y and z, so two loci built
 * from the same numbers work as the same map key.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Objects;

/**
 * An immutable block coordinate that belongs to no world.
 */
public final class BlockLocus {

	public static BlockLocus of(int x, int y, int z) {
		return new BlockLocus(x, y, z);
	}

	private final int x;
	private final int y;
	private final int z;

	private BlockLocus(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getZ() {
		return this.z;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BlockLocus other))
			return false;
		return this.x == other.x
				&& this.y == other.y
				&& this.z == other.z;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the three ints, so equal loci always give equal hashes.
		return Objects.hash(this.x, this.y, this.z);
	}

	@Override
	public String toString() {
		return "BlockLocus(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ")";
	}
}
