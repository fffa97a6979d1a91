/*
 * Holds integer block coordinates plus a world name, all fixed at creation through the static of
 * factory, which rejects a null name. Equality, hashing and text cover all four values, so the
 * same x, y and z in two differently named worlds give two distinct keys.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable block coordinate in a world named by its name.
 */
public final class BlockPosition {

	public static BlockPosition of(int x, int y, int z, String world) {
		// Guava's checkNotNull throws NullPointerException with the message "world", so no
		// instance ever holds a null name.
		Preconditions.checkNotNull(world, "world");
		return new BlockPosition(x, y, z, world);
	}

	private final int x;
	private final int y;
	private final int z;
	private final String world;

	private BlockPosition(int x, int y, int z, String world) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.world = world;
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

	public String getWorld() {
		return this.world;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BlockPosition other))
			return false;
		return this.x == other.x
				&& this.y == other.y
				&& this.z == other.z
				&& Objects.equals(this.world, other.world);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.x, this.y, this.z, this.world);
	}

	@Override
	public String toString() {
		return "BlockPosition(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", world=" + this.world + ")";
	}
}
