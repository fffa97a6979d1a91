/*
 * Returns a new random UUID string on each evaluation and takes no arguments.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.UUID;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholder(placeholder = "random.uuid", version = "5.2")
public class RandomUUIDPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {

    public RandomUUIDPlaceholder(@NotNull GenericPlaceholderArguments metaContext) {
        super(metaContext);
    }

    @Override
    @Nullable
    public String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // UUID.randomUUID builds a version 4 identifier from a cryptographically strong generator,
        // rendered as 36 characters with hyphens, and each call generates its own.
        return UUID.randomUUID().toString();
    }
}
