/*
 * Returns the faction of the scoped entity when it is an active mythic mob, and null otherwise.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "faction")
public class FactionPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public FactionPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        ActiveMob am = this.getActiveMob(placeholderContext);

        // Entities that are not mythic mobs have no faction here, so the placeholder yields null
        // rather than a default string.
        if (am == null) {
            return null;
        } return am.getFaction();
    }
}
