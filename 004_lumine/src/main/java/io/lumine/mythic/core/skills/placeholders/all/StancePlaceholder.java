/*
 * Resolves the stance placeholder to the current stance string of the active mob found in the
 * entity scope of the placeholder context.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "stance"
)
public class StancePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {
    public StancePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        ActiveMob mob = getActiveMob(placeholderContext);
        // Returns null when the scoped entity is not an active mob.
        if (mob != null) return mob.getStance();
        else return null;
    }
}
