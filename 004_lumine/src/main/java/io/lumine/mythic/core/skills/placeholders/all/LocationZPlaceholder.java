/*
 * Numeric placeholder for the Z coordinate of the scoped location, with the same centered handling
 * as the X placeholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "location.z", aliases = {"l.z"}, usedPlaceholderArguments = -1)
public class LocationZPlaceholder extends LocationPlaceholder {
    public LocationZPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    // Both branches re-resolve the location from the context, so the value reflects the scope at
    // call time rather than at construction.
    @Override
    @Nullable
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // With "centered" z becomes the block centre coordinate, e.g. -3.0 gives -2.5. Otherwise
        // the exact double is returned.
        if (centered) return getLocation.get(placeholderContext).getBlockZ() + 0.5;
        else return getLocation.get(placeholderContext).getZ();
    }
}
