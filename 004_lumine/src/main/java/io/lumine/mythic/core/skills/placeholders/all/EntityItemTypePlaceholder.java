/*
 * Names the material of a dropped item entity's stack using the Material enum's string form. It
 * answers AIR for any entity that is not an item.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Item;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "item.type")
public class EntityItemTypePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    public EntityItemTypePlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        // Only Bukkit Item entities carry a stack to read. Material's toString gives the constant
        // name, such as DIAMOND_SWORD, matching the AIR fallback format.
        if(getEntity.get(placeholderContext).getBukkitEntity() instanceof Item item) {
            return item.getItemStack().getType().toString();
        }
        return "AIR";
    }
}
