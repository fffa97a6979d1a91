/*
 * Resolves uuid to the scoped entity's unique id as a string.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "uuid"
)
public class UUIDPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {
    public UUIDPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        // UUID.toString gives the standard hyphenated 36-character form. The entity is not checked
        // for null first.
        return getEntity.get(placeholderContext).getUniqueId().toString();
    }
}
