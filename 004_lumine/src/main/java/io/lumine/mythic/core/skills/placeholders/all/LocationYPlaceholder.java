/*
 * Numeric placeholder for the Y coordinate of the scoped location, using the centered flag from
 * the shared location base.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "location.y", aliases = {"l.y"}, usedPlaceholderArguments = -1)
public class LocationYPlaceholder extends LocationPlaceholder {
    public LocationYPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // Here centered yields the block Y with no half-block offset, unlike X and Z, e.g. 64.8
        // gives 64.
        if (centered) return getLocation.get(placeholderContext).getBlockY();
        else return getLocation.get(placeholderContext).getY();
    }
}
