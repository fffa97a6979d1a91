/*
 * Duration placeholder fixed at construction: the input is parsed once, and every get overload
 * returns that same Duration, whatever meta, trigger, caster or context is passed.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.utils.numbers.Duration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class StaticDuration extends PlaceholderDurationImpl {

    private final Duration value;

    public StaticDuration(String input, DurationUnit defaultUnit) {
        // A null unit means seconds, both for parsing and for the fallback.
        final DurationUnit unit = defaultUnit == null ? DurationUnit.SECONDS : defaultUnit;
        this.strValue = input;
        this.strUnparsedValue = input;

        Duration d;
        try {
            d = Duration.parse(input, unit);
        } catch (IllegalArgumentException ignored) {
            d = new Duration(0.0, unit);
        }

        this.value = d;
    }

    @Override
    public Duration get() {
        return value;
    }

    @Override
    public Duration get(PlaceholderMeta meta) {
        return value;
    }

    @Override
    public Duration get(AbstractEntity trigger) {
        return value;
    }

    @Override
    public Duration get(PlaceholderMeta meta, AbstractEntity trigger) {
        return value;
    }

    @Override
    public Duration get(SkillCaster caster) {
        return value;
    }

    @Override
    public Duration get(PlaceholderContext ctx) {
        return value;
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public boolean isStaticallyEqualTo(Duration value) {
        // Compares only the parsed value; the stored strings play no part.
        return this.value.equals(value);
    }
}
