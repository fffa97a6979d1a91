package io.lumine.mythic.core.skills.variables;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inlined variable name and default for use with
 * {@link VariableRegistry#getString(VariableIdentifier id)}.
 * 
 * @param name         The name of the variable
 * @param defaultValue The value of the variable if it does not exist
 */
public record VariableIdentifier(String name, @Nullable String defaultValue) {

    public boolean hasDefault() {
        return defaultValue != null;
    }

    @NotNull
    public String getDefault() {
        // A missing default reads as the literal "UNDEFINED", the same fallback the string lookup
        // uses.
        return hasDefault() ? defaultValue : "UNDEFINED";
    }

    @NotNull
    public static VariableIdentifier of(String name) {
        // Only the first pipe splits, so "a|b|c" gives name "a" and default "b|c".
        int separator = name.indexOf('|');
        if (separator < 0) {
            return new VariableIdentifier(name, null);
        }
        return new VariableIdentifier(name.substring(0, separator), name.substring(separator + 1));
    }
}
