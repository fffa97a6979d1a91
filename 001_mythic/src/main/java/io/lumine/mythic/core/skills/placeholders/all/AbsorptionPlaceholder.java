/*
 * Resolves a numeric placeholder to the absorption amount of the entity picked by the
 * placeholder's scope, and leaves formatting to the numeric base class.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

/**
 * Placeholder that returns the absorption of the entity
 */
@MythicPlaceholder(
        placeholder = "absorption",
        aliases = "absorb"
)
public class AbsorptionPlaceholder extends NumericEntityScopedPlaceholder {
    public AbsorptionPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // With no entity in scope the result is null rather than zero, so a missing target stays
        // distinct from an entity with no absorption.
        if (entity == null) {
            return null;
        }
        return entity.getAbsorption();
    }
}
