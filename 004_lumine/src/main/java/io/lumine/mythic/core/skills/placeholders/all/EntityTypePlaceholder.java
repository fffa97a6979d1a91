/*
 * Gives the Bukkit entity type of the scoped entity as its enum string, for example ZOMBIE or
 * PLAYER.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "entity_type")
public class EntityTypePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public EntityTypePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        // The result is the enum constant name, upper case with underscores.
        return getEntity.get(placeholderContext).getBukkitEntity().getType().toString();
    }
}
