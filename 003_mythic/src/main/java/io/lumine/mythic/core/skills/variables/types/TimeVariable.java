/*
 * Holds one mutable Instant for the skill variable system, stored and serialized as epoch
 * milliseconds. Addition and subtraction read the other placeholder's resolved time as a
 * millisecond count and shift the stored instant by that amount; checkContainsAll tests whether
 * the stored time is at or after the other one. Static helpers render an epoch time at a zone
 * offset, compute millisecond gaps, and spell out a millisecond count as years down to seconds,
 * which formatted() uses. Writes hold the instance lock, while reads go through a volatile field.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok equality uses Instant.equals on the value field only, so two instants that differ by
 * nanoseconds are unequal.
 */
@EqualsAndHashCode
public class TimeVariable extends Variable implements NumericVariable, ContainingVariable {

    /**
     * Unlike the numeric types, no default placeholder is registered here.
     */
    public static final VariableInfo<Instant> variableInfo = VariableInfo.<Instant>builder()
            .clazz(TimeVariable.class)
            .type(VariableType.TIME)
            .typeName("Time")
            .valueClass(Instant.class)
            .objectConstructor(TimeVariable::ofObject)
            .polymorphicConstructor(TimeVariable::of)
            .build();

    @Override
    public VariableInfo<Instant> getVariableInfo() {
        return variableInfo;
    }

    public static TimeVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new TimeVariable(data.getTime(context), expirationTime);
    }

    /**
     * Encodes as epoch milliseconds in decimal, so any sub-millisecond part is lost. For example,
     * an Instant at 1500 ms becomes "1500", and fromString turns "1500" back into the same
     * Instant.
     */
    public static String toString(Instant data) {
        return "" + data.toEpochMilli();
    }

    public static Instant fromString(String data) {
        return Instant.ofEpochMilli(Long.parseLong(data));
    }

    /**
     * Instants are reduced to epoch millis. Other Numbers are read as epoch millis through
     * longValue, so 2.7 becomes 2 ms. Anything else must be integer text for Long.parseLong, so
     * ISO date text fails.
     */
    public static TimeVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Instant instant) {
            return new TimeVariable(instant.toEpochMilli(), expirationTime);
        } else if (o instanceof Number number) {
            return new TimeVariable(number.longValue(), expirationTime);
        } else {
            return new TimeVariable(String.valueOf(o), expirationTime);
        }
    }

    @Getter
    private volatile Instant value;

    /**
     * build rejects null with a NullPointerException from Preconditions before any parsing is
     * attempted.
     */
    public TimeVariable(String value) {
        super();
        build(value);
    }

    public TimeVariable(Instant value) {
        super();
        this.value = value;
    }

    public TimeVariable(String value, long expirationTime) {
        super(expirationTime);
        build(value);
    }

    public TimeVariable(Instant value, long expirationTime) {
        super(expirationTime);
        this.value = value;
    }

    public TimeVariable(long value, long expirationTime) {
        super(expirationTime);
        this.value = Instant.ofEpochMilli(value);
    }

    private void build(String value) {
        Preconditions.checkNotNull(value);
        this.value = fromString(value);
    }

    private static Instant getInstant(long time) {
        return Instant.ofEpochMilli(time);
    }

    /**
     * ZoneOffset.of takes forms such as "Z" or "+01:00" and throws DateTimeException on bad text.
     * For example, time 0 with "+01:00" gives "1970-01-01T01:00+01:00".
     */
    public static String getFormattedTime(long time, String zoneOffset) {
        return getInstant(time)
                .atOffset(ZoneOffset.of(zoneOffset))
                .toString();
    }

    /**
     * The result is positive when secondTime is later: 1000 ms to 4500 ms gives 3500.
     */
    public static long getTimeDelta(Instant time, Instant secondTime) {
        return time.until(secondTime, ChronoUnit.MILLIS);
    }

    /**
     * Zero yields an empty string, 1 yields the singular form, and any other count gets an "s";
     * every non-empty result ends with a space, so pieces can be concatenated directly.
     */
    public static String appendTime(long time, String unit) {
        if (time == 0) {
            return "";
        }
        if (time == 1) {
            return time + " " + unit + " ";
        }
        return time + " " + unit + "s ";
    }

    /**
     * Milliseconds are truncated to whole seconds. Each unit then takes its quotient and passes
     * the remainder down to the next unit. For example, 90061000 ms is 90061 s, which gives 1 day
     * (86400 s) with 3661 left, then 1 hour with 61 left, then 1 minute and 1 second, producing "1
     * Day 1 Hour 1 Minute 1 Second ". An input of 0 returns "".
     */
    public static String getFormattedDuration(long time) {
        long totalSeconds = time / 1000;
        // Years and months are counted as fixed numbers of seconds, not from a calendar.
        long secondsInYear = 31556951;
        long secondsInMonth = 2630016;
        long secondsInDay = 86400;
        long secondsInHour = 3600;
        long secondsInMinute = 60;
        long years = totalSeconds / secondsInYear;
        totalSeconds %= secondsInYear;
        long months = totalSeconds / secondsInMonth;
        totalSeconds %= secondsInMonth;
        long days = totalSeconds / secondsInDay;
        totalSeconds %= secondsInDay;
        long hours = totalSeconds / secondsInHour;
        totalSeconds %= secondsInHour;
        long minutes = totalSeconds / secondsInMinute;
        long seconds = totalSeconds % secondsInMinute;
        String ret = "";
        ret += appendTime(years, "Year");
        ret += appendTime(months, "Month");
        ret += appendTime(days, "Day");
        ret += appendTime(hours, "Hour");
        ret += appendTime(minutes, "Minute");
        ret += appendTime(seconds, "Second");
        return ret;
    }

    public synchronized void setValue(Instant value) {
        this.value = value;
    }

    /**
     * The operand's epoch millis are used as a plain amount, so a stored 1000 ms plus a time at
     * 500 ms gives 1500 ms. plusMillis returns a new Instant, and that new Instant is assigned
     * under the lock.
     */
    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        long amount = data.getTime(context).toEpochMilli();
        synchronized (this) {
            this.value = this.value.plusMillis(amount);
        }
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        long amount = data.getTime(context).toEpochMilli();
        synchronized (this) {
            this.value = this.value.minusMillis(amount);
        }
        return true;
    }

    /**
     * Compares at millisecond precision, so instants that differ only below one millisecond count
     * as equal.
     */
    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        return this.value.toEpochMilli() == data.getTime(context).toEpochMilli();
    }

    /**
     * True when the stored time is at or after the other: a stored 2000 ms against 1500 ms gives
     * true, and against 2000 ms also gives true.
     */
    @Override
    public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
        return this.value.toEpochMilli() >= data.getTime(context).toEpochMilli();
    }

    @Override
    public Instant get() {
        return value;
    }

    /**
     * Instant is immutable, so handing out the same reference is enough for a clone.
     */
    @Override
    public Instant getValueClone() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value.toEpochMilli());
    }

    /**
     * The stored instant's epoch millis are spelled out as a duration, so a stored 90061000 ms
     * reads "1 Day 1 Hour 1 Minute 1 Second ".
     */
    @Override
    public String formatted() {
        return getFormattedDuration(value.toEpochMilli());
    }

    /**
     * The instant is turned into epoch millis for parseMath, the result is cast to long, and it is
     * wrapped back into an Instant, all under the lock.
     */
    @Override
    public synchronized void executeMath(String eq) {
        this.value = Instant.ofEpochMilli((long) parseMath(eq, this.value.toEpochMilli()));
    }
}
