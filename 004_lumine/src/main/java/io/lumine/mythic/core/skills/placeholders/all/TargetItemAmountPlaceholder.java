/*
 * Resolves target.item.amount (alias target.itemstack_amount) to the stack size of a dropped item
 * entity, written as plain text without the numeric formatter.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Item;

@MythicPlaceholder(placeholder = "target.item.amount", aliases = "target.itemstack_amount")
public class TargetItemAmountPlaceholder extends EntityNamePlaceholder implements EntityPlaceholder {

    public TargetItemAmountPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {

    }

    @Override
    public String apply(AbstractEntity entity, String args) {
        if (entity.getBukkitEntity() instanceof Item item) {
            return String.valueOf(item.getItemStack().getAmount());
        }
        // Any entity that is not a dropped item, players included, reports 0.
        return "0";
    }
}
