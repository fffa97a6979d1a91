/*
 * Resolves target.item.model to the custom model data number stored on a dropped item entity's
 * stack meta.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Item;

@MythicPlaceholder(placeholder = "target.item.model")
public class TargetItemModelPlaceholder extends EntityNamePlaceholder implements EntityPlaceholder {

    public TargetItemModelPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {

    }

    @Override
    public String apply(AbstractEntity entity, String args) {
        // hasCustomModelData is checked first because Bukkit's getCustomModelData throws when no
        // value is set.
        if (entity.getBukkitEntity() instanceof Item item && item.getItemStack().getItemMeta().hasCustomModelData()) {
            return String.valueOf(item.getItemStack().getItemMeta().getCustomModelData());
        }
        // Non-item entities and items without custom model data both report 0, so the two cases
        // look the same.
        return "0";
    }
}
