package io.lumine.mythic.core.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

	/**
	 * Starts a named log of timed steps, for startup and reload summaries.
	 */
	public static StartupLog startup(String name) {
		return new StartupLog(name);
	}

	/**
	 * A named list of timed steps. Its clock starts at construction; each step is recorded under a
	 * label, and the summaries list the steps in the order they were recorded or by their time.
	 */
	public static class StartupLog {

		private final String name;
		private final long start = System.nanoTime();
		private final List<TimingEntry> entries = new ArrayList<>();

		public StartupLog(String name) {
			this.name = name;
		}

		/**
		 * Runs the step and records its elapsed time under the label, even when it throws.
		 */
		public void measure(String label, Runnable step) {
			final long begin = System.nanoTime();
			try {
				step.run();
			} finally {
				record(label, System.nanoTime() - begin);
			}
		}

		public synchronized void record(String label, long nanos) {
			this.entries.add(new TimingEntry(label, nanos));
		}

		/**
		 * Opens a step that stays open until the returned section is ended.
		 */
		public Section begin(String label) {
			return new Section(label);
		}

		/**
		 * Nanoseconds since this log was started.
		 */
		public long getTotalNanos() {
			return System.nanoTime() - this.start;
		}

		public synchronized List<TimingEntry> getEntries() {
			return new ArrayList<>(this.entries);
		}

		/**
		 * The entries with the same label added together, in the order each label first appeared.
		 */
		public synchronized List<TimingEntry> getGroupedEntries() {
			final Map<String, Long> grouped = new LinkedHashMap<>();
			for (TimingEntry entry : this.entries) {
				grouped.merge(entry.getLabel(), entry.getNanos(), Long::sum);
			}
			final List<TimingEntry> list = new ArrayList<>(grouped.size());
			grouped.forEach((label, nanos) -> list.add(new TimingEntry(label, nanos)));
			return list;
		}

		/**
		 * At most count grouped entries of at least minNanos, the slowest first.
		 */
		public List<TimingEntry> getTopGroupedEntries(int count, long minNanos) {
			return top(getGroupedEntries(), count, minNanos);
		}

		public List<TimingEntry> getTopEntries(int count, long minNanos) {
			return top(getEntries(), count, minNanos);
		}

		public String summary() {
			return format(this.name, getEntries(), true);
		}

		public String topSummary(String title, int count) {
			return format(title, getTopEntries(count, 0L), false);
		}

		public String groupedSummary(String title) {
			return format(title, getGroupedEntries(), true);
		}

		public String groupedTopSummary(String title, int count) {
			return format(title, getTopGroupedEntries(count, 0L), false);
		}

		private static List<TimingEntry> top(List<TimingEntry> entries, int count, long minNanos) {
			final List<TimingEntry> list = new ArrayList<>();
			for (TimingEntry entry : entries) {
				if (entry.getNanos() >= minNanos) {
					list.add(entry);
				}
			}
			list.sort((a, b) -> Long.compare(b.getNanos(), a.getNanos()));
			return list.size() > count ? new ArrayList<>(list.subList(0, Math.max(0, count))) : list;
		}

		private String format(String title, List<TimingEntry> entries, boolean withTotal) {
			final StringBuilder sb = new StringBuilder(title);
			if (withTotal) {
				sb.append(" ").append(millis(getTotalNanos()));
			}
			sb.append(":");
			if (entries.isEmpty()) {
				sb.append(" -");
			}
			boolean first = true;
			for (TimingEntry entry : entries) {
				sb.append(first ? " " : ", ").append(entry.getLabel()).append(" ").append(millis(entry.getNanos()));
				first = false;
			}
			return sb.toString();
		}

		private static String millis(long nanos) {
			return String.format("%.2fms", nanos / 1_000_000.0D);
		}

		/**
		 * A step opened by begin(); end() records it once.
		 */
		public class Section {

			private final String label;
			private final long begin = System.nanoTime();
			private boolean ended;

			private Section(String label) {
				this.label = label;
			}

			public void end() {
				synchronized (this) {
					if (this.ended) {
						return;
					}
					this.ended = true;
				}
				record(this.label, System.nanoTime() - this.begin);
			}

		}

		/**
		 * One recorded step: its label and elapsed nanoseconds.
		 */
		public static class TimingEntry {

			private final String label;
			private final long nanos;

			public TimingEntry(String label, long nanos) {
				this.label = label;
				this.nanos = nanos;
			}

			public String getLabel() {
				return this.label;
			}

			public long getNanos() {
				return this.nanos;
			}

		}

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
