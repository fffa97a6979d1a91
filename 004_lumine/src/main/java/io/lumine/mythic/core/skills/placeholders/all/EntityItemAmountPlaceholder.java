/*
 * Reports how many items are in a dropped item entity's stack, as an integer placeholder. Any
 * other entity reports zero.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Item;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "item.amount", aliases = "itemstack_amount")
public class EntityItemAmountPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    public EntityItemAmountPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override public @Nullable Integer applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // A null entity and any entity that is not a Bukkit Item both fall to 0.
        if (entity != null && entity.getBukkitEntity() instanceof Item item) {
            // The count is the stack amount, so a dropped stack of 16 arrows gives 16.
            return item.getItemStack().getAmount();
        }
        return 0;
    }
}
