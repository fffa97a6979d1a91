/*
 * Resolves type, or t, to a type identifier for the scoped entity. Active mobs give their mob type
 * string; other entities give their Bukkit EntityType constant name.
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
        placeholder = "type",
        aliases = {"t"}
)
public class TypePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {
    public TypePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        final AbstractEntity entity = this.getEntity.get(placeholderContext);
        ActiveMob activeMob = this.getActiveMob(entity);
        // For a plain entity this is the Bukkit EntityType enum's toString, for example ZOMBIE.
        // For an active mob it is getMobType, the configured mob type.
        if (activeMob == null) return entity.getBukkitEntity().getType().toString();
        else return activeMob.getMobType();
    }
}
