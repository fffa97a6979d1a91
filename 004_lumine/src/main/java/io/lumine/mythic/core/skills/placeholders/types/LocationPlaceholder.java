/*
 * Wraps a supplied function so that a location and a conditional string become placeholder text.
 * Each apply call forwards both arguments to that function unchanged.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.Placeholder;

import java.util.function.BiFunction;

@Deprecated
public class LocationPlaceholder implements Placeholder, BiFunction<AbstractLocation, String, String> {

    private final BiFunction<AbstractLocation, String, String> transformer;

    public LocationPlaceholder(BiFunction<AbstractLocation, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(AbstractLocation target, String conditional) {
        // Returns whatever the function returns, with no extra handling.
        return transformer.apply(target, conditional);
    }

}
