/*
 * Lists the time units Duration understands. Each constant converts a value to milliseconds,
 * converts milliseconds back, and names the text suffixes that select it. A tick is fixed at 50
 * ms, so 20 ticks make a second, and each larger unit is built from the one below it. fromSuffix
 * maps a parsed suffix to its unit without regard to case.
 */
package io.lumine.mythic.bukkit.utils.numbers;

public enum DurationUnit {
    MILLISECONDS {
        @Override public double toMilliseconds(double value) { return value; }
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds; }
        @Override public String[] suffixes() { return new String[]{ "ms", "milli", "millis", "millisecond", "milliseconds" }; }
    },
    TICKS {
        // This scales fractional tick counts as they are. Duration's unit constructor rounds ticks
        // to whole ticks itself and does not call this method.
        @Override public double toMilliseconds(double value) { return value * MILLIS_PER_TICK; }
        // Dividing as a double keeps the fraction, so 75 ms is 1.5 ticks.
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds / (double) MILLIS_PER_TICK; }
        @Override public String[] suffixes() { return new String[]{ "t", "tick", "ticks" }; }
    },
    SECONDS {
        @Override public double toMilliseconds(double value) { return value * MILLIS_PER_SECOND; }
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds / (double) MILLIS_PER_SECOND; }
        @Override public String[] suffixes() { return new String[]{ "s", "sec", "secs", "second", "seconds" }; }
    },
    MINUTES {
        @Override public double toMilliseconds(double value) { return value * MILLIS_PER_MINUTE; }
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds / (double) MILLIS_PER_MINUTE; }
        // A bare "m" means minutes, so milliseconds need "ms" or a longer form.
        @Override public String[] suffixes() { return new String[]{ "m", "min", "mins", "minute", "minutes" }; }
    },
    HOURS {
        @Override public double toMilliseconds(double value) { return value * MILLIS_PER_HOUR; }
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds / (double) MILLIS_PER_HOUR; }
        @Override public String[] suffixes() { return new String[]{ "h", "hr", "hrs", "hour", "hours" }; }
    },
    DAYS {
        @Override public double toMilliseconds(double value) { return value * MILLIS_PER_DAY; }
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds / (double) MILLIS_PER_DAY; }
        @Override public String[] suffixes() { return new String[]{ "d", "day", "days" }; }
    },
    WEEKS {
        @Override public double toMilliseconds(double value) { return value * MILLIS_PER_WEEK; }
        @Override public double fromMilliseconds(long milliseconds) { return milliseconds / (double) MILLIS_PER_WEEK; }
        @Override public String[] suffixes() { return new String[]{ "w", "week", "weeks" }; }
    };

    public static final long MILLIS_PER_TICK = 50L;
    public static final long MILLIS_PER_SECOND = 1000L;
    /**
     * These multiply out to 60,000 ms per minute, 3,600,000 per hour, 86,400,000 per day and
     * 604,800,000 per week.
     */
    public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60L;
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60L;
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24L;
    public static final long MILLIS_PER_WEEK = MILLIS_PER_DAY * 7L;

    public abstract double toMilliseconds(double value);
    public abstract double fromMilliseconds(long milliseconds);
    public abstract String[] suffixes();

    public static DurationUnit fromSuffix(String suffix) {
        if (suffix == null) return null;
        // Lowercasing lets "SEC" or "Ms" match, but surrounding spaces are not trimmed here. No
        // suffix is listed under two units, so the order of the search does not change the result.
        String s = suffix.toLowerCase();
        for (DurationUnit u : values()) {
            for (String suf : u.suffixes()) {
                if (s.equals(suf))
                    return u;
            }
        }
        // Null is returned for null input or an unknown suffix, and Duration.parse turns that into
        // an exception.
        return null;
    }
}
