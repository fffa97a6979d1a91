package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable percentage, e.g. 50% for one half.
 */
public final class Percent {

	/**
	 * Reads "50%" or "50" as fifty percent; spaces are trimmed.
	 */
	public static Percent parse(String input) {
		Preconditions.checkNotNull(input, "input");
		// Spaces are trimmed around the sign too, so " 50 % " reads as 50.
		String value = input.trim();
		if (value.endsWith("%")) {
			value = value.substring(0, value.length() - 1).trim();
		}
		// Any range is accepted, so "150%" or "-20" are kept as written; text that is not a
		// number, such as "abc%", throws NumberFormatException.
		return of(Double.parseDouble(value));
	}

	public static Percent of(double percent) {
		return new Percent(percent);
	}

	private final double percent;

	private Percent(double percent) {
		this.percent = percent;
	}

	/**
	 * The percentage itself, e.g. 50 for 50%.
	 */
	public double getPercent() {
		return this.percent;
	}

	/**
	 * The percentage as a fraction, e.g. 0.5 for 50%.
	 */
	public double asMultiplier() {
		// For example, 25 gives 0.25 and 150 gives 1.5.
		return this.percent / 100D;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Percent other))
			return false;
		// Double.compare makes NaN equal to itself and 0.0 differ from -0.0.
		return Double.compare(this.percent, other.percent) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.percent);
	}

	@Override
	public String toString() {
		return "Percent(percent=" + this.percent + ")";
	}
}
