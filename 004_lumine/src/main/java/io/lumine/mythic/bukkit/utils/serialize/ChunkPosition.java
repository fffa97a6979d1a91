/*
 * Holds a chunk's x and z plus a world name, each set once through the static of factory. It is
 * the chunk-level counterpart of BlockPosition, and equality, hashing and text compare all three
 * values.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable chunk coordinate (x and z, in chunks) in a world named by its name.
 */
public final class ChunkPosition {

	public static ChunkPosition of(int x, int z, String world) {
		// A null name throws NullPointerException here, and the constructor is private, so equals
		// never compares against a null world.
		Preconditions.checkNotNull(world, "world");
		return new ChunkPosition(x, z, world);
	}

	private final int x;
	private final int z;
	private final String world;

	private ChunkPosition(int x, int z, String world) {
		this.x = x;
		this.z = z;
		this.world = world;
	}

	public int getX() {
		return this.x;
	}

	public int getZ() {
		return this.z;
	}

	public String getWorld() {
		return this.world;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ChunkPosition other))
			return false;
		return this.x == other.x
				&& this.z == other.z
				&& Objects.equals(this.world, other.world);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.x, this.z, this.world);
	}

	@Override
	public String toString() {
		return "ChunkPosition(x=" + this.x + ", z=" + this.z + ", world=" + this.world + ")";
	}
}
