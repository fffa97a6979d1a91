/*
 * Resolves type.name, or t.n, to a display name for the scoped entity. Active mobs use their mob
 * type's display name, resolved against the current context; other entities use their own name.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "type.name",
        aliases = {"t.n"}
)
public class TypeNamePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {
    public TypeNamePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        // The entity is used without a null check, so the scope must yield an entity.
        AbstractEntity entity = this.getEntity.get(placeholderContext);
        ActiveMob activeMob = getActiveMob(entity);
        // A plain entity falls back to its own name. An active mob's type display name is
        // evaluated with the context, so placeholders inside it resolve per call.
        if (activeMob == null) return entity.getName();
        else return activeMob.getType().getDisplayName().get(placeholderContext);
    }
}
