package io.lumine.mythic.bukkit.utils.numbers;

import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * A whole number or a range of them ("5", "1to5", "1-5"), drawn anew on every get.
 */
public class RandomInt {

	/**
	 * Only two optionally signed whole numbers joined by "to" or "-", with no inner spaces, such
	 * as "-5to-2" or "1-5".
	 */
	private static final Pattern PATTERN_RANGE = Pattern.compile("^-?\\d+(to|-)-?\\d+$");

	private final int min;
	private final int max;
	private final boolean isStatic;

	/**
	 * Like RandomDouble, a value that cannot be parsed reads as a static 1.
	 */
	public RandomInt(String value) {
		int lo;
		int hi;
		boolean fixed;
		try {
			final String v = value.trim();
			if (v.contains("to")) {
				final String[] split = v.split("to", 2);
				lo = Integer.parseInt(split[0].trim());
				hi = Integer.parseInt(split[1].trim());
				fixed = false;
			} else if (v.lastIndexOf('-') > 0) {
				// A leading "-" is the sign of the min, so "-5-2" gives -5 and 2.
				final int sep = v.indexOf('-', 1);
				lo = Integer.parseInt(v.substring(0, sep).trim());
				hi = Integer.parseInt(v.substring(sep + 1).trim());
				fixed = false;
			} else {
				lo = hi = Integer.parseInt(v);
				fixed = true;
			}
		} catch (Exception ex) {
			lo = hi = 1;
			fixed = true;
			ex.printStackTrace();
		}
		// Ordered here, so "5to1" draws from 1 to 5 just like "1to5".
		this.min = Math.min(lo, hi);
		this.max = Math.max(lo, hi);
		this.isStatic = fixed;
	}

	/**
	 * A value from min to max, both included.
	 */
	public int get() {
		if (isStatic || min == max) return min;
		// max + 1 makes max itself reachable, since nextInt excludes its upper bound.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}

	public static boolean matchesRange(String value) {
		return value != null && PATTERN_RANGE.matcher(value.trim()).matches();
	}

	@Override
	public String toString() {
		return isStatic ? String.valueOf(min) : min + "to" + max;
	}
}
