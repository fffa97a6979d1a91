/*
 * Resolves velocity.global to one component, or the magnitude, of the scoped entity's velocity
 * through the inherited resolve-then-reduce steps.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "velocity.global",
        usedPlaceholderArguments = -1
)
public class VelocityGlobalPlaceholder extends VelocityComponentPlaceholder {
    public VelocityGlobalPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext context) {
        AbstractEntity entity = this.getEntity.get(context);
        // A missing entity gives null before any velocity lookup.
        if (entity == null) return null;

        // The shown code reads the velocity exactly as the velocity placeholder does: tracked
        // position delta for players, entity velocity otherwise.
        return getVelocityComponent(getResolvedVelocity(entity));
    }
}
