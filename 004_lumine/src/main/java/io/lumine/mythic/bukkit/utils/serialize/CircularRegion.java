/*
 * Holds a center position and a radius, created only through the static of factory. The factory
 * rejects a null center but accepts any radius, including zero, a negative value or NaN.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable circle in a world: a center {@link Position} and a radius in blocks.
 */
public final class CircularRegion {

	public static CircularRegion of(Position center, double radius) {
		Preconditions.checkNotNull(center, "center");
		return new CircularRegion(center, radius);
	}

	private final Position center;
	private final double radius;

	private CircularRegion(Position center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	public Position getCenter() {
		return this.center;
	}

	public double getRadius() {
		return this.radius;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CircularRegion other))
			return false;
		return Objects.equals(this.center, other.center)
				&& Double.compare(this.radius, other.radius) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.center, this.radius);
	}

	@Override
	public String toString() {
		return "CircularRegion(center=" + this.center + ", radius=" + this.radius + ")";
	}
}
