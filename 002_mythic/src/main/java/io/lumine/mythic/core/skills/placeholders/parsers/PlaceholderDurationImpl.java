/*
 * Placeholder number whose values resolve to Duration objects, reading bare numbers in a default
 * unit that falls back to seconds. The overridden hooks turn either a plain number or a text form
 * into a Duration. Text that cannot be parsed becomes a zero duration in the default unit.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.Duration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;

public class PlaceholderDurationImpl extends PlaceholderNumber<Duration> implements PlaceholderDuration {

    public static PlaceholderDurationImpl of(String data) {
        return of(data, DurationUnit.SECONDS);
    }

    public static PlaceholderDurationImpl of(String data, DurationUnit defaultUnit) {
        return new PlaceholderDurationImpl(data, defaultUnit);
    }

    private final DurationUnit defaultUnit;

    public PlaceholderDurationImpl(String data) {
        this(data, DurationUnit.SECONDS);
    }

    public PlaceholderDurationImpl(String data, final DurationUnit defaultUnit) {
        super(data);
        // A null unit is replaced by SECONDS, so the conversion and default methods below never
        // see a null defaultUnit.
        this.defaultUnit = defaultUnit == null ? DurationUnit.SECONDS : defaultUnit;
    }

    @Override
    protected Duration convertNumberToSelfType(double number) {
        return new Duration(number, defaultUnit);
    }

    @Override
    protected Duration convertStringToSelfType(String string) {
        try {
            // Only IllegalArgumentException is caught; NumberFormatException is a subclass of it.
            // A bad string therefore gives a zero Duration instead of an error.
            return Duration.parse(string, defaultUnit);
        } catch (IllegalArgumentException ex) {
            return getDefaultValue();
        }
    }

    @Override
    protected Duration getDefaultValue() {
        return new Duration(0.0, defaultUnit);
    }

    @Override
    public boolean isStaticallyEqualTo(Duration value) {
        // The && short-circuits, so get() is only evaluated for a static placeholder. The
        // comparison relies on Duration.equals.
        return isStatic() && get().equals(value);
    }

}
