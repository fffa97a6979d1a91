/*
 * Adapts a two-argument function of placeholder meta and conditional text into a meta placeholder,
 * so older function-style placeholders can be used through the meta placeholder interface; apply
 * simply forwards both arguments.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;

import java.util.function.BiFunction;

/**
 * This is used to wrap old placeholders.
 * It will be phased out eventually.
 */
@Deprecated
public class FunctionalMetaPlaceholder implements MetaPlaceholder {

    private BiFunction<PlaceholderMeta, String, String> transformer;

    public FunctionalMetaPlaceholder() {}

    public FunctionalMetaPlaceholder(BiFunction<PlaceholderMeta, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(PlaceholderMeta meta, String conditional) {
        // The transformer's result, including null, is returned unchanged.
        return transformer.apply(meta, conditional);
    }
}
