/*
 * Converts between a Bukkit Location and a world-named position plus a facing. of(Location) copies
 * the coordinates, the world's name, and the yaw and pitch. toLocation builds a new Location on
 * each call by looking the world up by name, then sets the facing on it.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.bukkit.Location;

/**
 * An immutable point in a world with a facing: a {@link Position} plus a {@link Direction}, the
 * same information a Bukkit location carries.
 */
public final class Point {

	public static Point of(Position position, Direction direction) {
		Preconditions.checkNotNull(position, "position");
		Preconditions.checkNotNull(direction, "direction");
		return new Point(position, direction);
	}

	public static Point of(Location location) {
		// The location's world is passed to Position.of with a World argument, which throws on
		// null, so a location without a world cannot become a point.
		Preconditions.checkNotNull(location, "location");
		return of(Position.of(location.getX(), location.getY(), location.getZ(), location.getWorld()),
				Direction.of(location.getYaw(), location.getPitch()));
	}

	private final Position position;
	private final Direction direction;

	private Point(Position position, Direction direction) {
		this.position = position;
		this.direction = direction;
	}

	public Location toLocation() {
		Location location = this.position.toLocation();
		// Position.toLocation carries only coordinates, so yaw and pitch must be copied here or
		// the facing would be lost.
		location.setYaw(this.direction.getYaw());
		location.setPitch(this.direction.getPitch());
		return location;
	}

	public Position getPosition() {
		return this.position;
	}

	public Direction getDirection() {
		return this.direction;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Point other))
			return false;
		return Objects.equals(this.position, other.position)
				&& Objects.equals(this.direction, other.direction);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.position, this.direction);
	}

	@Override
	public String toString() {
		return "Point(position=" + this.position + ", direction=" + this.direction + ")";
	}
}
