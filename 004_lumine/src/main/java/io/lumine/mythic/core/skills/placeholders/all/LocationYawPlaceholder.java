/*
 * Numeric placeholder for the yaw angle of the scoped location. It extends the numeric base
 * directly, so the centered and double keywords are not parsed here.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "location.yaw", aliases = {"l.yaw", "yaw"})
public class LocationYawPlaceholder extends NumericEntityScopedPlaceholder {

    public LocationYawPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // The yaw is returned as stored, with no rounding or normalisation here.
        return getLocation.get(placeholderContext).getYaw();
    }
}
