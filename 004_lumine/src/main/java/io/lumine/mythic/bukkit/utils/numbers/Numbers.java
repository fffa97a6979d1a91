package io.lumine.mythic.bukkit.utils.numbers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Small math and parsing helpers.
 */
public final class Numbers {

	private Numbers() {}

	/**
	 * A random double in [0, 1).
	 */
	public static double randomDouble() {
		return ThreadLocalRandom.current().nextDouble();
	}

	/**
	 * A random int in [0, bound). A bound of 0 or less gives 0.
	 */
	public static int randomInt(int bound) {
		// nextInt throws for a bound of 0 or less, hence the guard.
		if (bound <= 0) return 0;
		return ThreadLocalRandom.current().nextInt(bound);
	}

	public static int floor(double value) {
		// The cast saturates: values past the int range give Integer.MAX_VALUE or MIN_VALUE, and
		// NaN gives 0.
		return (int) Math.floor(value);
	}

	public static int ceil(double value) {
		return (int) Math.ceil(value);
	}

	/**
	 * Rounds half up to the nearest whole number.
	 */
	public static int round(double value) {
		// Halves go toward positive infinity: 2.5 gives 3, but -2.5 gives -2.
		return (int) Math.round(value);
	}

	/**
	 * Rounds half up to the given number of decimal places.
	 */
	public static double round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return value;
		// Negative places count as 0. BigDecimal.valueOf starts from the double's shortest decimal
		// form, so 2.675 with 2 places gives 2.68.
		return BigDecimal.valueOf(value).setScale(Math.max(0, places), RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Drops the fraction.
	 */
	public static int toInt(double value) {
		// Truncates toward zero: -2.7 gives -2.
		return (int) value;
	}

	public static double max(double a, double b) {
		return Math.max(a, b);
	}

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public static OptionalInt parseInteger(String value) {
		if (value == null) return OptionalInt.empty();
		try {
			// Surrounding whitespace is allowed; a number past the int range gives an empty
			// result, like any other bad text.
			return OptionalInt.of(Integer.parseInt(value.trim()));
		} catch (NumberFormatException ex) {
			return OptionalInt.empty();
		}
	}

	public static Optional<Integer> parseIntegerOpt(String value) {
		final OptionalInt parsed = parseInteger(value);
		return parsed.isPresent() ? Optional.of(parsed.getAsInt()) : Optional.empty();
	}

	public static OptionalDouble parseDouble(String value) {
		if (value == null) return OptionalDouble.empty();
		try {
			// Also accepts forms such as "1e3", "NaN" and "Infinity".
			return OptionalDouble.of(Double.parseDouble(value.trim()));
		} catch (NumberFormatException ex) {
			return OptionalDouble.empty();
		}
	}
}
