/*
 * Holds a fixed replacement string and returns it from both resolution paths, whatever the
 * context. Lombok's @Getter exposes the replacement.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

@Getter
public class StaticPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {
    private final String replacement;

    public StaticPlaceholder(String replacement, PlaceholderExecutor manager) {
        // Unlike the annotated placeholders, it is built directly from an executor with a
        // used-argument count of -1.
        super(GenericPlaceholderArguments.builder()
                .usedPlaceholderArguments((short) -1)
                .manager(manager)
                .build());

        this.replacement = replacement;
    }

    @Override
    public String apply(PlaceholderContext placeholderContext) {
        // Both apply and applyWithMetaKeywords are overridden, so neither path ever reads the
        // context.
        return this.replacement; //no conditional apply behaviour
    }

    @Override
    public @Nullable String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        return this.replacement; //no conditional apply behaviour
    }
}
