/*
 * Holds a non-negative span of time as a whole number of milliseconds and converts it to and from
 * ticks, seconds and larger units through DurationUnit. Values come in through the factories, the
 * unit constructor or parse, which splits a number from a trailing letter suffix. Each path
 * rejects NaN, infinity, negatives and values beyond the long range before rounding to
 * milliseconds. Equality and hashing use only that millisecond count, so 1 second and 20 ticks are
 * equal.
 */
package io.lumine.mythic.bukkit.utils.numbers;

public class Duration {
    private final long milliseconds;

    /**
     * Used by ofMilliseconds and ofJavaDuration, so negative millisecond counts from either are
     * refused here.
     */
    private Duration(long milliseconds) {
        if (milliseconds < 0)
            throw new IllegalArgumentException("Duration cannot be negative");
        this.milliseconds = milliseconds;
    }

    public Duration(double value, DurationUnit unit) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            throw new IllegalArgumentException("Invalid duration");
        if (value < 0)
            throw new IllegalArgumentException("Duration cannot be negative");

        // Ticks are rounded to whole ticks before scaling, so 2.4 ticks becomes 100 ms and 2.6
        // ticks becomes 150 ms. Other units keep their fraction until the final rounding, so 1.5
        // seconds becomes 1500 ms.
        double milliseconds = (unit == DurationUnit.TICKS) ?
                Math.round(value) * (double) DurationUnit.MILLIS_PER_TICK :
                unit.toMilliseconds(value);
        this.milliseconds = roundMilliseconds(milliseconds);
    }

    public static Duration ofMilliseconds(long millis) {
        return new Duration(millis);
    }

    public static Duration ofTicks(int ticks) {
        return new Duration(ticks, DurationUnit.TICKS);
    }

    public static Duration ofSeconds(double seconds) {
        return new Duration(seconds, DurationUnit.SECONDS);
    }

    public static Duration ofMinutes(double minutes) {
        return new Duration(minutes, DurationUnit.MINUTES);
    }

    public static Duration ofHours(double hours) {
        return new Duration(hours, DurationUnit.HOURS);
    }

    public static Duration ofDays(double days) {
        return new Duration(days, DurationUnit.DAYS);
    }

    public static Duration ofWeeks(double weeks) {
        return new Duration(weeks, DurationUnit.WEEKS);
    }

    public static Duration ofJavaDuration(java.time.Duration duration) {
        // toMillis drops any part below a millisecond and throws ArithmeticException when the
        // count does not fit in a long.
        return ofMilliseconds(duration.toMillis());
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public int getTicks() {
        // Integer division drops leftover milliseconds, so 149 ms gives 2 ticks. toIntExact throws
        // ArithmeticException once the tick count passes the int range.
        return Math.toIntExact(milliseconds / DurationUnit.MILLIS_PER_TICK);
    }

    public double getSeconds() {
        return DurationUnit.SECONDS.fromMilliseconds(milliseconds);
    }

    public double getMinutes() {
        return DurationUnit.MINUTES.fromMilliseconds(milliseconds);
    }

    public double getHours() {
        return DurationUnit.HOURS.fromMilliseconds(milliseconds);
    }

    public double getDays() {
        return DurationUnit.DAYS.fromMilliseconds(milliseconds);
    }

    public double getWeeks() {
        return DurationUnit.WEEKS.fromMilliseconds(milliseconds);
    }

    public java.time.Duration toJavaDuration() {
        return java.time.Duration.ofMillis(milliseconds);
    }

    /**
     * Parse a duration string with a numeric value and an optional suffix (e.g. "5t" or "10sec").
     */
    public static Duration parse(String input, DurationUnit defaultUnit) {
        if (input == null || input.isBlank()) {
            throw new IllegalArgumentException("Empty duration string");
        }
        String s = input.trim();
        int i = s.length() - 1;

        // Letters are stripped from the end before the number is read, so "5d" is five days rather
        // than a double literal. Spaces between the number and the suffix are removed by the
        // trims.
        while (i >= 0 && Character.isLetter(s.charAt(i)))
            i--; // Strip off suffix letters

        String numPart = s.substring(0, i + 1).trim();
        String sufPart = s.substring(i + 1).trim();

        double value;
        try {
            value = Double.parseDouble(numPart);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number in duration: " + numPart, e);
        }

        // A bare number takes the caller's unit, so parse("30") is 30 seconds.
        if (sufPart.isEmpty())
            return new Duration(value, defaultUnit);

        DurationUnit unit = DurationUnit.fromSuffix(sufPart);
        if (unit == null)
            throw new IllegalArgumentException("Unknown duration suffix: " + sufPart);

        return new Duration(value, unit);
    }

    public static Duration parse(String input) {
        return parse(input, DurationUnit.SECONDS);
    }

    /**
     * NumberFormatException is an IllegalArgumentException, so a bad number, an unknown suffix, a
     * negative value and null input all give false here.
     */
    public static boolean isDuration(String input) {
        try {
            parse(input);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return String.format("Duration{milliseconds=%d,ticks=%d,seconds=%.4f}",
                getMilliseconds(),
                getTicks(),
                getSeconds());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Duration))
            return false;

        Duration other = (Duration) obj;
        return milliseconds == other.milliseconds;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(milliseconds);
    }

    private static long roundMilliseconds(double milliseconds) {
        if (Double.isNaN(milliseconds) || Double.isInfinite(milliseconds))
            throw new IllegalArgumentException("Invalid duration");
        if (milliseconds < 0)
            throw new IllegalArgumentException("Duration cannot be negative");
        // The comparison is made in double. Anything not above Long.MAX_VALUE is passed to
        // Math.round, which gives the nearest long.
        if (milliseconds > Long.MAX_VALUE)
            throw new IllegalArgumentException("Duration is too large");
        return Math.round(milliseconds);
    }
}
