package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * An immutable x/y/z point in a world. The world is kept by name, so a position outlives the
 * world being unloaded; {@link #toLocation()} looks it up again.
 */
public final class Position {

	/**
	 * Only the world's name is kept, not the World itself.
	 */
	public static Position of(double x, double y, double z, World world) {
		Preconditions.checkNotNull(world, "world");
		return of(x, y, z, world.getName());
	}

	public static Position of(double x, double y, double z, String world) {
		Preconditions.checkNotNull(world, "world");
		return new Position(x, y, z, world);
	}

	private final double x;
	private final double y;
	private final double z;
	private final String world;

	private Position(double x, double y, double z, String world) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.world = world;
	}

	/**
	 * Floor, not a cast, so negative coordinates fall in the block that contains them: -0.5 gives
	 * block -1, while (int) -0.5 would give 0.
	 */
	public int getBlockX() {
		return (int) Math.floor(this.x);
	}

	public int getBlockY() {
		return (int) Math.floor(this.y);
	}

	public int getBlockZ() {
		return (int) Math.floor(this.z);
	}

	/**
	 * The world is looked up by name each call; an unloaded world gives a location with a null
	 * world.
	 */
	public Location toLocation() {
		return new Location(Bukkit.getWorld(this.world), this.x, this.y, this.z);
	}

	/**
	 * The world name is dropped.
	 */
	public Locus toLocus() {
		return Locus.of(getX(), getY(), getZ());
	}

	public Position add(double x, double y, double z) {
		// A new position in the same world; this one is unchanged.
		return new Position(this.x + x, this.y + y, this.z + z, this.world);
	}

	public Position subtract(double x, double y, double z) {
		return add(-x, -y, -z);
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public String getWorld() {
		return this.world;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Position other))
			return false;
		// World names are compared with String.equals, so case matters.
		return Double.compare(this.x, other.x) == 0
				&& Double.compare(this.y, other.y) == 0
				&& Double.compare(this.z, other.z) == 0
				&& Objects.equals(this.world, other.world);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.x, this.y, this.z, this.world);
	}

	@Override
	public String toString() {
		return "Position(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", world=" + this.world + ")";
	}
}
