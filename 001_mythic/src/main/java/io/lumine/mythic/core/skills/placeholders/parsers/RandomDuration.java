/*
 * Duration placeholder backed by a random duration whose get picks a Duration on each call,
 * ignoring the placeholder context.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.bukkit.utils.numbers.Duration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

public class RandomDuration extends PlaceholderDurationImpl {

    private io.lumine.mythic.bukkit.utils.numbers.RandomDuration value;

    public RandomDuration(String raw, DurationUnit defaultUnit) {
        // A null unit falls back to seconds before the raw text goes to the wrapped parser.
        final DurationUnit unit = defaultUnit == null ? DurationUnit.SECONDS : defaultUnit;
        this.strValue = raw;
        this.strUnparsedValue = raw;
        this.value = new io.lumine.mythic.bukkit.utils.numbers.RandomDuration(raw, unit);
    }

    public RandomDuration(io.lumine.mythic.bukkit.utils.numbers.RandomDuration randomDuration) {
        value = randomDuration;
    }

    @Override
    public Duration get(PlaceholderContext ctx) {
        // Randomly selected
        return value.get();
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public String serialize() {
        // The serialized form is the wrapped duration's own text, not the stored raw string.
        return toString();
    }
}
