/*
 * Placeholder that resolves to an AbstractVector through the inherited get overloads. of() asks
 * the configuration, reached via MythicProvider, to build it.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractVector;

public interface PlaceholderVector extends IGenericPlaceholder<AbstractVector> {

    public static PlaceholderVector of(String input) {
        return MythicProvider.get().getConfiguration().createPlaceholderVector(input);
    }
}
