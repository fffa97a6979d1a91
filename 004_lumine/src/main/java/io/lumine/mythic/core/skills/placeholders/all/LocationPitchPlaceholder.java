/*
 * Returns the pitch of the scoped location, so it works for location-only scopes as well as entity
 * scopes resolved through the base class.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "location.pitch", aliases = { "l.pitch", "pitch", "l.p" })
public class LocationPitchPlaceholder extends NumericEntityScopedPlaceholder {

    public LocationPitchPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // Pitch is read from the resolved location rather than an entity's look direction, and is
        // returned unformatted for the numeric base class.
        return this.getLocation.get(placeholderContext).getPitch();
    }
}
