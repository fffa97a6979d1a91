/*
 * Holds a fixed long parsed from the argument text and returns it whatever context it is asked
 * with, so every get overload ignores its inputs. Long.parseLong throws NumberFormatException on
 * text that is not a decimal long, so construction fails early. toString and serialize print the
 * parsed number rather than the original text, e.g. "+5" and "05" both come back as "5".
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class StaticLong extends PlaceholderLongImpl {

    private final long value;

    public StaticLong(String arg) {
        super(arg);
        // Parsed once here so that each later get is a plain field read.
        this.value = Long.parseLong(arg);
    }

    @Override
    public Long get() {
        return value;
    }

    @Override
    public Long get(PlaceholderMeta meta) {
        return value;
    }

    @Override
    public Long get(AbstractEntity target) {
        return value;
    }

    @Override
    public Long get(PlaceholderMeta meta, AbstractEntity target) {
        return value;
    }

    @Override
    public Long get(SkillCaster caster) {
        return value;
    }

    @Override
    public Long get(PlaceholderContext caster) {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public String serialize() {
        return String.valueOf(value);
    }

    @Override
    public boolean isStaticallyEqualTo(Long value) {
        // Compares against the number parsed at construction, so "7" and "007" both match 7.
        return this.value == value;
    }
}
