/*
 * Wraps a supplied function so that a world and a conditional string become placeholder text.
 * apply forwards both arguments to it and returns its result unchanged.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.core.skills.placeholders.Placeholder;

import java.util.function.BiFunction;

@Deprecated
public class WorldPlaceholder implements Placeholder, BiFunction<AbstractWorld, String, String> {

    private final BiFunction<AbstractWorld, String, String> transformer;

    public WorldPlaceholder(BiFunction<AbstractWorld, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(AbstractWorld world, String conditional) {
        return transformer.apply(world, conditional);
    }

}
