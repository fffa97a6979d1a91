/*
 * Holds an Instant that is stored and printed as epoch milliseconds. It can be built from
 * placeholder times, Instants, Numbers or millisecond text. Addition and subtraction shift the
 * value by the other operand's epoch milliseconds, treating that operand as a duration. Static
 * helpers format an instant at a zone offset, measure the gap between two instants, and render a
 * millisecond count as years-to-seconds text; formatted() uses that last helper.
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

import lombok.Data;

/**
 * Lombok generates equals, hashCode and accessors from value; toString is written by hand below.
 */
@Data
public class TimeVariable extends Variable implements NumericVariable, ContainingVariable {

    private Instant value;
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

    public static String toString(Instant data) {
        return "" + data.toEpochMilli();
    }

    public static Instant fromString(String data) {
        // Text must be a whole number of milliseconds; anything else throws NumberFormatException
        // from Long.parseLong.
        return Instant.ofEpochMilli(Long.parseLong(data));
    }

    public static TimeVariable ofObject(Object o, Long expirationTime) {
        // Checks run in order: an Instant is used as is, a Number is cut to a long (2.9 becomes 2
        // ms), and anything else is parsed as millisecond text.
        if(o instanceof Instant instant) return new TimeVariable(instant.toEpochMilli(), expirationTime);
        if(o instanceof Number number) return new TimeVariable(number.longValue(), expirationTime);
        return new TimeVariable(String.valueOf(o), expirationTime);
    }

    public TimeVariable(String value) {
        build(value);
    }

    public TimeVariable(Instant value) {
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

    public static String getFormattedTime(long time, String zoneOffset) {
        // zoneOffset must be a form that ZoneOffset.of accepts, such as "Z" or "+02:00", or it
        // throws. For example, time 0 with "Z" gives "1970-01-01T00:00Z".
        return getInstant(time).atOffset(ZoneOffset.of(zoneOffset)).toString();
    }

    public static long getTimeDelta(Instant time, Instant secondTime) {
        // The result is positive when secondTime is later than time and negative when it is
        // earlier.
        return time.until(secondTime, ChronoUnit.MILLIS);
    }

    public static String appendTime(long time, String unit) {
        // Zero gives an empty part, one keeps the unit singular, and any other count adds "s".
        // Each part ends with a space, so the joined text has a trailing space.
        if (time == 0) return "";
        if (time == 1) return time + " " + unit + " ";
        return time + " " + unit + "s ";
    }

    public static String getFormattedDuration(long time) {
        // Integer division drops the sub-second milliseconds. Each larger unit is divided out
        // first and the remainder is passed down. For example, 90061000 ms is 90061 s, which gives
        // "1 Day 1 Hour 1 Minute 1 Second ". The year and month lengths are fixed second counts,
        // not calendar months, and an input under 1000 ms gives "".
        long totalSeconds = time / 1000;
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
        ret += TimeVariable.appendTime(years, "Year");
        ret += TimeVariable.appendTime(months, "Month");
        ret += TimeVariable.appendTime(days, "Day");
        ret += TimeVariable.appendTime(hours, "Hour");
        ret += TimeVariable.appendTime(minutes, "Minute");
        ret += TimeVariable.appendTime(seconds, "Second");
        return ret;
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        // The operand's epoch milliseconds act as a duration, so a time of 5000 ms moves the value
        // 5 seconds later.
        this.value = value.plusMillis(data.getTime(context).toEpochMilli());
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        this.value = value.minusMillis(data.getTime(context).toEpochMilli());
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        return value.toEpochMilli() == data.getTime(context).toEpochMilli();
    }

    @Override
    public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
        // Here contains-all means the stored time is at or after the given time.
        return value.toEpochMilli() >= data.getTime(context).toEpochMilli();
    }

    @Override
    public Instant get() {
        return value;
    }

    @Override
    public Instant getValueClone() {
        // Instant is immutable, so handing out the same object gives callers nothing they can
        // change.
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value.toEpochMilli());
    }

    @Override
    public String formatted() {
        // The epoch milliseconds are treated as a duration, so this shows the time elapsed since
        // the epoch split into units, not a calendar date.
        return getFormattedDuration(value.toEpochMilli());
    }

    @Override
    public void executeMath(String eq) {
        // parseMath is evaluated with the current milliseconds as input, and the cast to long
        // drops any fractional part of the result.
        this.value = Instant.ofEpochMilli((long) parseMath(eq, value.toEpochMilli()));
    }
}
