package io.lumine.mythic.bukkit.utils.numbers;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A number or a range of them ("0.5", "-10to10", "1-5"), drawn anew on every get.
 */
public class RandomFloat {

	private final float min;
	private final float max;
	private final boolean isStatic;

	/**
	 * Like RandomDouble, a value that cannot be parsed reads as a static 1.
	 */
	public RandomFloat(String value) {
		float lo;
		float hi;
		boolean fixed;
		try {
			final String v = value.trim();
			// "to" is tried before "-", so "-10to10" reads as -10 and 10.
			if (v.contains("to")) {
				final String[] split = v.split("to", 2);
				lo = Float.parseFloat(split[0].trim());
				hi = Float.parseFloat(split[1].trim());
				fixed = false;
			} else if (!v.startsWith("-") && v.contains("-")) {
				final String[] split = v.split("-", 2);
				lo = Float.parseFloat(split[0].trim());
				hi = Float.parseFloat(split[1].trim());
				fixed = false;
			} else {
				lo = hi = Float.parseFloat(v);
				fixed = true;
			}
		} catch (Exception ex) {
			lo = hi = 1;
			fixed = true;
			ex.printStackTrace();
		}
		this.min = lo;
		this.max = hi;
		this.isStatic = fixed;
	}

	public float get() {
		if (isStatic) return min;
		// Bounds are kept in the order given, so for "5to1" the draw still falls between 1 and 5.
		return min + (float) (ThreadLocalRandom.current().nextDouble() * (max - min));
	}

	@Override
	public String toString() {
		return "RandomFloat{" + min + " to " + max + "}";
	}
}
