/*
 * Numeric placeholder that resolves to the maximum health of the scoped entity, reachable as
 * maxhealth or through the aliases mhp and mh.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "maxhealth", aliases = {"mhp", "mh"})
public class MaxHealthPlaceholder extends NumericEntityScopedPlaceholder {

    public MaxHealthPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // The entity is fetched from the context on each call, and its max health is returned as a
        // Number for the numeric base to format.
        return getEntity.get(placeholderContext).getMaxHealth();
    }
}
