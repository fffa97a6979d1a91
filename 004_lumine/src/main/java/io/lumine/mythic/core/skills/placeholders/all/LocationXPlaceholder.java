/*
 * Numeric placeholder for the X coordinate of the scoped location, using the centered flag set by
 * the shared location base.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "location.x", aliases = {"l.x"}, usedPlaceholderArguments = -1)
public class LocationXPlaceholder extends LocationPlaceholder {

    // All argument parsing happens in the base constructor, which Java runs before this body, so
    // centered is already fixed before any apply call.
    public LocationXPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // With "centered" the block centre coordinate is returned, e.g. x 12.7 gives 12.5.
        // Otherwise the exact double is returned.
        if (centered) return getLocation.get(placeholderContext).getBlockX() + 0.5;
        else return getLocation.get(placeholderContext).getX();
    }
}
