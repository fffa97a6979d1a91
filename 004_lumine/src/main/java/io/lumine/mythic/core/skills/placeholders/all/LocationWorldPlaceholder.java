/*
 * Resolves to the name of the world that holds the scoped location, as a string placeholder
 * registered under location.world and the short alias l.w.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "location.world", aliases = { "l.w" })
public class LocationWorldPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public LocationWorldPlaceholder(@NotNull EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    @Nullable
    public String applyToScope(PlaceholderContext placeholderContext) {
        // The location is looked up against the given context on every call, and the world name is
        // then read from it.
        return getLocation.get(placeholderContext).getWorld().getName();
    }

}
