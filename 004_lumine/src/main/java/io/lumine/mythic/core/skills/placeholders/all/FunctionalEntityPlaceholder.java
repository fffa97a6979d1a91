/*
 * Adapts a two-argument function of entity and conditional text into an entity placeholder, so
 * older function-style placeholders can be registered through the entity placeholder interface;
 * apply simply forwards both arguments.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;

import java.util.function.BiFunction;

/**
 * This is used to wrap old placeholders.
 * It will be phased out eventually.
 */
@Deprecated
public class FunctionalEntityPlaceholder implements EntityPlaceholder {

    private BiFunction<AbstractEntity, String, String> transformer;

    public FunctionalEntityPlaceholder() {}

    public FunctionalEntityPlaceholder(BiFunction<AbstractEntity, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(AbstractEntity entity, String conditional) {
        // The transformer's result, including null, is returned unchanged.
        return transformer.apply(entity, conditional);
    }
}
