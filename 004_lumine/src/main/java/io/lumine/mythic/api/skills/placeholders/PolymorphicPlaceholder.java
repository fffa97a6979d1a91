/*
 * Reads one placeholder as whichever type the caller requests. Every typed getter takes a
 * PlaceholderContext, and of() has the configuration reached through MythicProvider build the
 * instance from input text.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.VariableType;

import java.time.Instant;
import java.util.List;
import java.util.Map;

/**
 * A placeholder that can return any type
 **/
public interface PolymorphicPlaceholder extends IPlaceholder {

    static PolymorphicPlaceholder of(String input) {
        return MythicProvider.get().getConfiguration().createPolymorphicPlaceholder(input);
    }

    /**
     * The original value
     **/
    String originalValue();

    String getString(PlaceholderContext context);

    int getInt(PlaceholderContext context);

    float getFloat(PlaceholderContext context);

    double getDouble(PlaceholderContext context);

    /**
     * Of the number getters, only getLong returns a boxed type.
     */
    Long getLong(PlaceholderContext context);

    boolean getBoolean(PlaceholderContext context);

    List<String> getList(PlaceholderContext context);

    Map<String, String> getMap(PlaceholderContext context);

    AbstractVector getVector(PlaceholderContext context);

    Instant getTime(PlaceholderContext context);

    /**
     * Takes a VariableType and returns a PolymorphicPlaceholder, so a getter can be called
     * directly on the result.
     */
    PolymorphicPlaceholder cache(VariableType type);
}
