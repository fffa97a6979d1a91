/*
 * Pairs a Locus with a Direction. The second factory builds both parts from five numbers, so
 * Orient.of(1, 64, 2, 90f, 0f) equals Orient.of(Locus.of(1, 64, 2), Direction.of(90f, 0f)).
 * Neither factory checks for null.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Objects;

/**
 * An immutable world-less point with a facing: a {@link Locus} plus a {@link Direction}.
 */
public final class Orient {

	public static Orient of(Locus locus, Direction direction) {
		return new Orient(locus, direction);
	}

	/**
	 * Integer arguments widen to double, so block coordinates can be passed without a cast.
	 */
	public static Orient of(double x, double y, double z, float yaw, float pitch) {
		return new Orient(Locus.of(x, y, z), Direction.of(yaw, pitch));
	}

	private final Locus locus;
	private final Direction direction;

	private Orient(Locus locus, Direction direction) {
		this.locus = locus;
		this.direction = direction;
	}

	public Locus getLocus() {
		return this.locus;
	}

	public Direction getDirection() {
		return this.direction;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Orient other))
			return false;
		// Equality is by value of both parts, so it follows their Double.compare and Float.compare
		// rules.
		return Objects.equals(this.locus, other.locus)
				&& Objects.equals(this.direction, other.direction);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.locus, this.direction);
	}

	@Override
	public String toString() {
		return "Orient(locus=" + this.locus + ", direction=" + this.direction + ")";
	}
}
