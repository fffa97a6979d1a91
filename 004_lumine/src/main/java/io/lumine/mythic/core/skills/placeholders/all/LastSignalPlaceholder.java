/*
 * Returns the last signal recorded on the scoped entity when it is an active mythic mob, and null
 * for any other entity.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "lastsignal")
public class LastSignalPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public LastSignalPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        ActiveMob am = this.getActiveMob(placeholderContext);

        // Entities that are not mythic mobs have no signal history here, so the placeholder yields
        // null.
        if (am == null) {
            return null;
        } return am.getLastSignal();
    }
}
