package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.types.GeneralPlaceholder;

import java.util.function.Function;

/**
 * This is used to wrap old placeholders.
 * It will be phased out eventually.
 */
@Deprecated
public class FunctionalPlaceholder implements GeneralPlaceholder {

    private final Function<String, String> transformer;

    /**
     * The transformer is stored as given. Apply only passes the conditional text through it.
     */
    public FunctionalPlaceholder(Function<String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(String conditional) {
        return transformer.apply(conditional);
    }
}
