/*
 * Resolves to a type label for the scoped entity. Players give PLAYER, tracked mobs give the
 * internal name of their mob type, and other entities give the platform entity type name.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "mythic_type"
)
public class MythicTypePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public MythicTypePlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null) return null;
        // Players are checked first, so they never reach the active-mob lookup.
        if (entity.isPlayer()) return "PLAYER";

        ActiveMob am = getActiveMob(entity);
        // Entities without an ActiveMob fall back to the platform entity type, e.g. ZOMBIE.
        if (am == null) return entity.getBukkitEntity().getType().toString();
        return am.getType().getInternalName();
    }
}
