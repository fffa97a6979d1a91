/*
 * Holds a center with no world and a radius, built only through the static of factory, which
 * throws on a null center and stores the radius unchecked. It mirrors CircularRegion, with a Locus
 * in place of a Position.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable world-less circle: a center {@link Locus} and a radius in blocks.
 */
public final class CircularZone {

	public static CircularZone of(Locus center, double radius) {
		Preconditions.checkNotNull(center, "center");
		return new CircularZone(center, radius);
	}

	private final Locus center;
	private final double radius;

	private CircularZone(Locus center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	public Locus getCenter() {
		return this.center;
	}

	public double getRadius() {
		return this.radius;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CircularZone other))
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
		return "CircularZone(center=" + this.center + ", radius=" + this.radius + ")";
	}
}
