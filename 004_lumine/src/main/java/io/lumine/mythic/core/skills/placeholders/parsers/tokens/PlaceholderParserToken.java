/*
 * Base for one parsed piece of placeholder text: it holds the parsed value, reports whether the
 * piece is static and turns it into a string for a given context.
 */
package io.lumine.mythic.core.skills.placeholders.parsers.tokens;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import lombok.Getter;

@Getter
public abstract class PlaceholderParserToken<T> {

    protected final T value;

    /**
     * Package-private, so only token classes in this package can call it.
     */
    PlaceholderParserToken(T value) {
        this.value = value;
    }

    /**
     * True when apply returns the same text for every context.
     */
    public abstract boolean isStatic();

    public abstract String apply(PlaceholderContext context);
}
