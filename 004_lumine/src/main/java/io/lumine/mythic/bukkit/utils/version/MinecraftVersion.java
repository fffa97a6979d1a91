/*
 * Holds three ints parsed from a version string and orders versions by major, then minor, then
 * patch. parse() reads at most three dot-separated parts, taking the leading digits of each and
 * stopping at the first part that has none or has text after its digits.
 */
package io.lumine.mythic.bukkit.utils.version;

import java.util.Objects;

/**
 * A game version such as "1.20.4" or "26.1". Missing parts count as 0, so "1.21" equals "1.21.0";
 * anything after the numbers ("1.20.4-R0.1-SNAPSHOT") is ignored.
 */
public final class MinecraftVersion implements Comparable<MinecraftVersion> {

	private final int major;
	private final int minor;
	private final int patch;

	private MinecraftVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static MinecraftVersion parse(String version) {
		if (version == null) throw new IllegalArgumentException("Version is null");
		final String[] parts = version.trim().split("\\.");
		final int[] numbers = new int[3];
		for (int i = 0; i < parts.length && i < 3; i++) {
			final String digits = leadingDigits(parts[i]);
			// Only the first part is required: "1.x" yields 1.0.0 because the loop stops at "x"
			// and the rest stay 0, while "x.1" throws.
			if (digits.isEmpty()) {
				if (i == 0) throw new IllegalArgumentException("Invalid version: " + version);
				break;
			}
			// Tracing "1.20.4-R0.1-SNAPSHOT": the parts are 1, 20, "4-R0" and "1-SNAPSHOT"; "4-R0"
			// yields 4 and ends the loop, giving 1.20.4. A run of digits beyond the int range
			// makes parseInt throw.
			numbers[i] = Integer.parseInt(digits);
			// A part such as "4-R0" ends the version.
			if (digits.length() != parts[i].length()) break;
		}
		return new MinecraftVersion(numbers[0], numbers[1], numbers[2]);
	}

	private static String leadingDigits(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
		return part.substring(0, end);
	}

	@Override
	public int compareTo(MinecraftVersion other) {
		if (major != other.major) return Integer.compare(major, other.major);
		if (minor != other.minor) return Integer.compare(minor, other.minor);
		return Integer.compare(patch, other.patch);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MinecraftVersion)) return false;
		final MinecraftVersion other = (MinecraftVersion) o;
		return major == other.major && minor == other.minor && patch == other.patch;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, patch);
	}

	/**
	 * "1.20.4", or "1.21" when the patch is 0.
	 */
	@Override
	public String toString() {
		return patch == 0 ? major + "." + minor : major + "." + minor + "." + patch;
	}
}
