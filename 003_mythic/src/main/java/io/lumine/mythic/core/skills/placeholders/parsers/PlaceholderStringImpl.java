/*
 * Wraps a placeholder string whose parsed text is returned unchanged. Each get overload builds a
 * PlaceholderContext from its arguments and delegates to the parent's get(PlaceholderContext).
 * When the placeholder is static, the arguments are dropped and an empty context is used instead.
 * isStaticallyEqualTo compares the value under an empty context with a given string.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class PlaceholderStringImpl extends GenericPlaceholderParser<String> implements PlaceholderString {
    public PlaceholderStringImpl(String string) {
        super(string);
    }

    /**
     * No conversion is done, so the parser's output is the result.
     */
    @Override
    protected String handleParsing(String string) {
        return string;
    }

    @Override
    public String toString() {
        return strValue;
    }

    /**
     * Null input gives null rather than an empty placeholder, so callers must check for it.
     */
    public static PlaceholderStringImpl of(String string) {
        if (string == null) {
            return null;

        } else {
            return new PlaceholderStringImpl(string);
        }
    }

    @Override
    public String get() {
        return get(PlaceholderContext.of());
    }

    @Override
    public String get(AbstractEntity target) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().entity(target).build());
    }

    @Override
    public String get(PlaceholderMeta meta, AbstractEntity trigger) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().meta(meta).entity(trigger).build());
    }
    @Override
    public String get(PlaceholderMeta meta, AbstractLocation location) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().location(location).meta(meta).build());
    }

    @Override
    public String get(SkillCaster caster) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        // Only the caster is set; unlike the boolean variant, no trigger entity is taken from it.
        return get(PlaceholderContext.builder().caster(caster).build());
    }
    @Override
    public String get(PlaceholderMeta meta, AbstractItemStack item) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().meta(meta).item(item).build());
    }

    @Override
    public String get(PlaceholderMeta meta) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().meta(meta).build());
    }

    @Override
    public boolean isStaticallyEqualTo(String toCompare) {
        // Both null counts as equal. This is checked before isStatic, so a dynamic placeholder
        // that resolves to null under an empty context also matches null.
        if (toCompare == null && get() == null) {
            return true;
        }
        // Otherwise only a static placeholder can match, by comparing its empty-context value with
        // toCompare.
        if (this.isStatic() && get().equals(toCompare)) {
            return true;
        }
        return false;
    }
}
