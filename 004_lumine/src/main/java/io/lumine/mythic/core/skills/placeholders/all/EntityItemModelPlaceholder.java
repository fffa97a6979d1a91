/*
 * Reads the custom model data number from a dropped item entity's item meta. It gives 0 when the
 * entity is not an item or its meta has no custom model data.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Item;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "item.model")
public class EntityItemModelPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    public EntityItemModelPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override public @Nullable Integer applyToScope(PlaceholderContext placeholderContext) {
        // hasCustomModelData is tested before getCustomModelData, as Bukkit expects. The && also
        // skips reading the meta at all for entities that are not items.
        if (getEntity.get(placeholderContext).getBukkitEntity() instanceof Item item && item.getItemStack().getItemMeta().hasCustomModelData()) {
            return item.getItemStack().getItemMeta().getCustomModelData();
        }
        return 0;
    }
}
