/*
 * Resolves velocity to one component, or the magnitude, of the scoped entity's velocity, chosen by
 * the optional extra argument parsed in the base class.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "velocity",
        usedPlaceholderArguments = -1
)
public class VelocityPlaceholder extends VelocityComponentPlaceholder {
    public VelocityPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext context) {
        AbstractEntity entity = this.getEntity.get(context);
        // A missing entity gives null, and getResolvedVelocity is never called with it.
        if (entity == null) return null;

        return getVelocityComponent(getResolvedVelocity(entity));
    }
}
