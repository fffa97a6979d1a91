/*
 * Holds two chunk coordinates with no world, built only through the static of factory. Equality
 * and hashing use x and z alone.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Objects;

/**
 * An immutable chunk coordinate (x and z, in chunks) that belongs to no world.
 */
public final class ChunkLocus {

	public static ChunkLocus of(int x, int z) {
		return new ChunkLocus(x, z);
	}

	private final int x;
	private final int z;

	private ChunkLocus(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public int getX() {
		return this.x;
	}

	public int getZ() {
		return this.z;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ChunkLocus other))
			return false;
		return this.x == other.x
				&& this.z == other.z;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes both ints, so equal loci always give equal hashes.
		return Objects.hash(this.x, this.z);
	}

	@Override
	public String toString() {
		return "ChunkLocus(x=" + this.x + ", z=" + this.z + ")";
	}
}
