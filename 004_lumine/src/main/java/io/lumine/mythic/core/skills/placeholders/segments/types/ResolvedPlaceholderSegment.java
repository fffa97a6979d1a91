/*
 * Wraps an optional parsed value with its line config and extracts a result through a getter that
 * also receives the placeholder context. A null value short-circuits to null, or to the caller's
 * default.
 */
package io.lumine.mythic.core.skills.placeholders.segments.types;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import java.util.function.BiFunction;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ResolvedPlaceholderSegment<PARSER>(@Nullable PARSER value, @Nullable MythicLineConfig config) {

    @Contract(pure = true, value = "_, _, !null -> !null")
    public <VALUE> VALUE getOrDefault(@NotNull PlaceholderContext context, @NotNull BiFunction<PARSER, PlaceholderContext, VALUE> getter, @Nullable VALUE defaultValue) {
        VALUE value = get(context, getter);
        // The default is also used when the getter itself returns null, not only when the stored
        // value is absent.
        return value == null ? defaultValue : value;
    }

    public <VALUE> VALUE get(@NotNull PlaceholderContext context, @NotNull BiFunction<PARSER, PlaceholderContext, VALUE> getter) {
        if (value == null) {
            return null;
        }
        return getter.apply(value, context);
    }
}
