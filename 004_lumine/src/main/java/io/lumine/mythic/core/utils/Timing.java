package io.lumine.mythic.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records one measurement. The clock starts at construction, and end() both stops it and files it
 * under its type.
 */
public class Timing {

	private final String type;
	private long end;
	private final long start = System.nanoTime();
	private static final ConcurrentHashMap<String, TimingResults> timings = new ConcurrentHashMap<>();

	public Timing(String type) {
		this.type = type;
	}

	public void end() {
		this.end = System.nanoTime();

		// The per-type bucket is created atomically. The bucket's own list is a plain ArrayList,
		// though.
		timings.computeIfAbsent(type, (k) -> new TimingResults()).addTiming(this);
	}

	/**
	 * This is only meaningful after end(). Before that, end is 0 and the result is negative.
	 */
	public long getNanoTime() {
		return this.end - this.start;
	}

	public static ConcurrentHashMap<String, TimingResults> getTimings() {
		return timings;
	}

	public static class TimingResults {

		private final List<Timing> timings = new ArrayList<>();

		public void addTiming(Timing timing) {
			this.timings.add(timing);
		}

		public long getAverage() {
			long average = getTotal();
			// Integer division rounds toward zero. With no timings recorded, this throws
			// ArithmeticException for division by zero.
			average /= timings.size();
			return average;
		}

		public long getTotal() {
			long total = 0L;
			for (Timing timing : timings) {
				total += timing.getNanoTime();
			}
			return total;
		}

	}

}
