/*
 * Stores a yaw and a pitch exactly as given, with no wrapping or clamping, so a yaw of 370 and a
 * yaw of 10 stay different facings.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Objects;

/**
 * An immutable facing: a yaw and a pitch in degrees, as Bukkit locations hold them.
 */
public final class Direction {

	public static Direction of(float yaw, float pitch) {
		return new Direction(yaw, pitch);
	}

	private final float yaw;
	private final float pitch;

	private Direction(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public float getYaw() {
		return this.yaw;
	}

	public float getPitch() {
		return this.pitch;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Direction other))
			return false;
		// Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f, which matches the boxed
		// Float hash below.
		return Float.compare(this.yaw, other.yaw) == 0
				&& Float.compare(this.pitch, other.pitch) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.yaw, this.pitch);
	}

	@Override
	public String toString() {
		return "Direction(yaw=" + this.yaw + ", pitch=" + this.pitch + ")";
	}
}
