package io.lumine.mythic.bukkit.utils.time;

import java.time.Duration;

/**
 * Writes durations for people to read.
 */
public enum DurationFormatter {

	/**
	 * Short unit letters, leaving out empty units: "1d 2h 5s". A duration under a second is "0s".
	 */
	CONCISE;

	private static final long[] UNIT_SECONDS = { 86400, 3600, 60, 1 };
	private static final String[] UNIT_NAMES = { "d", "h", "m", "s" };

	public String format(Duration duration) {
		// A negative duration counts as zero, and parts of a second are dropped, so 1.9 s prints
		// "1s".
		long seconds = Math.max(0, duration.getSeconds());
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < UNIT_SECONDS.length; i++) {
			long amount = seconds / UNIT_SECONDS[i];
			// Empty units are left out: 3605 s gives "1h 5s", and 93784 s gives "1d 2h 3m 4s".
			if (amount == 0) continue;
			seconds -= amount * UNIT_SECONDS[i];
			if (out.length() > 0) out.append(' ');
			out.append(amount).append(UNIT_NAMES[i]);
		}
		return out.length() == 0 ? "0s" : out.toString();
	}
}
