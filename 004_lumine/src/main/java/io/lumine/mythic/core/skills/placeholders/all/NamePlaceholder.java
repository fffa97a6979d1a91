/*
 * Resolves to the name of the scoped entity. It prefers the active mob's display name when one is
 * set and otherwise uses getName.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "name", aliases = {"n"})
public class NamePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public NamePlaceholder(@NotNull EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    @Nullable
    public String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null) return null;
        var activeMob = getActiveMob(entity);
        // Plain entities take getName here. Mobs whose display name is null reach the same
        // fallback below, so both cases give the same kind of result.
        if (activeMob == null) return getName(entity);
        if (activeMob.getDisplayName() != null) {
            return activeMob.getDisplayName();
        }
        return getName(entity);
    }
}
