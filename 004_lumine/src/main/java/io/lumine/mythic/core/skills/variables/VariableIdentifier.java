/*
 * Parses a variable reference with an optional default after the first pipe.
 */
package io.lumine.mythic.core.skills.variables;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record VariableIdentifier(String name, @Nullable String defaultValue) {

    public boolean hasDefault() {
        return this.defaultValue != null;
    }

    public @NotNull String getDefault() {
        return this.hasDefault() ? this.defaultValue : "UNDEFINED";
    }

    public static @NotNull VariableIdentifier of(String name) {
        // A limit of 2 keeps later pipes in the default: "hp|a|b" gives the name hp and the
        // default "a|b". With no pipe there is no default, so getDefault returns UNDEFINED.
        String[] split = name.split("\\|", 2);

        if (split.length == 1) return new VariableIdentifier(split[0], null);

        return new VariableIdentifier(split[0], split[1]);
    }
}
