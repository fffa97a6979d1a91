package io.lumine.mythic.bukkit.utils.numbers;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A whole number or a range of them ("5", "1to5", "1-5") as a long, drawn anew on every get.
 */
public class RandomLong {

	private final long min;
	private final long max;

	/**
	 * Like RandomInt, a value that cannot be parsed reads as a static 1.
	 */
	public RandomLong(String value) {
		long lo;
		long hi;
		try {
			final String v = value.trim();
			// A single number becomes the pair {v, v}, so it takes the same path as a range.
			final String[] split = v.contains("to") ? v.split("to", 2)
					: !v.startsWith("-") && v.contains("-") ? v.split("-", 2) : new String[]{v, v};
			lo = Long.parseLong(split[0].trim());
			hi = Long.parseLong(split[1].trim());
		} catch (Exception ex) {
			lo = hi = 1;
			ex.printStackTrace();
		}
		this.min = Math.min(lo, hi);
		this.max = Math.max(lo, hi);
	}

	/**
	 * A value from min to max, both included.
	 */
	public long get() {
		// There is no static flag; equal bounds, whether from "3" or "3to3", return without a
		// draw.
		if (min == max) return min;
		return ThreadLocalRandom.current().nextLong(min, max + 1);
	}

	@Override
	public String toString() {
		return min == max ? String.valueOf(min) : min + "to" + max;
	}
}
