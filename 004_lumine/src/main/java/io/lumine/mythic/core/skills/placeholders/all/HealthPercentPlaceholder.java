/*
 * Returns the scoped entity's current health as a percentage of its maximum health.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "healthpercent", aliases = { "percenthealth", "php", "ph" })
public class HealthPercentPlaceholder extends NumericEntityScopedPlaceholder {

    public HealthPercentPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = this.getEntity.get(placeholderContext);
        // The ratio is scaled by 100.0, so for example health 15.0 with maximum 20.0 gives 75.0.
        return 100.0 * (entity.getHealth() / entity.getMaxHealth());
    }
}
