/*
 * Resolves the threat placeholder to the threat that the casting mob holds against the scoped
 * entity, as a number that the numeric base class then formats.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "threat"
)
public class ThreatPlaceholder extends NumericEntityScopedPlaceholder {
    public ThreatPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(final PlaceholderContext placeholderContext) {
        // The threat table belongs to the caster, not to the scoped entity; the scoped entity is
        // only the key looked up in that table. A caster that is not an active mob gives null.
        if (placeholderContext.meta().getCaster() instanceof ActiveMob am) {
            // A mob without a threat table gives null rather than 0.
            if (!am.hasThreatTable()) return null;
            return am.getThreatTable().getThreat(this.getEntity.get(placeholderContext));
        } else return null;
    }
}
