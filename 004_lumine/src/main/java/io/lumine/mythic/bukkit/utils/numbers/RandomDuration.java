package io.lumine.mythic.bukkit.utils.numbers;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A duration or a range of them ("5s", "10t to 2s", "1m-2m"), drawn anew on every get. A bare
 * number is read in the default unit.
 */
public class RandomDuration {

	private final Duration min;
	private final Duration max;
	private final boolean isStatic;

	public RandomDuration(String value, DurationUnit defaultUnit) {
		final String v = value.trim();
		// The range check comes first, so "1m-2m" is never handed to Duration.parse whole.
		final String[] range = split(v);
		if (range != null) {
			this.min = Duration.parse(range[0], defaultUnit);
			this.max = Duration.parse(range[1], defaultUnit);
			this.isStatic = false;
		} else {
			this.min = Duration.parse(v, defaultUnit);
			this.max = this.min;
			this.isStatic = true;
		}
	}

	public Duration get() {
		// A single duration returns the same instance on every call.
		if (isStatic) return min;
		final long lo = min.getMilliseconds();
		final long hi = max.getMilliseconds();
		// Uniform between the bounds: 500 and 1500 ms give 500 + r × 1000, rounded to whole ms.
		// Reversed bounds still land between them, since hi − lo is then negative.
		final double picked = lo + ThreadLocalRandom.current().nextDouble() * (hi - lo);
		return Duration.ofMilliseconds(Math.round(picked));
	}

	/**
	 * True for "a to b" or "a-b" where both sides are durations.
	 */
	public static boolean matchesRange(String value) {
		if (value == null) return false;
		final String[] range = split(value.trim());
		return range != null && Duration.isDuration(range[0]) && Duration.isDuration(range[1]);
	}

	private static String[] split(String v) {
		if (v.contains("to")) {
			final String[] parts = v.split("to", 2);
			return new String[] { parts[0].trim(), parts[1].trim() };
		}
		// A leading "-" is not taken as a separator.
		if (!v.startsWith("-") && v.contains("-")) {
			final String[] parts = v.split("-", 2);
			return new String[] { parts[0].trim(), parts[1].trim() };
		}
		return null;
	}

	@Override
	public String toString() {
		return "RandomDuration{" + min + " to " + max + "}";
	}
}
