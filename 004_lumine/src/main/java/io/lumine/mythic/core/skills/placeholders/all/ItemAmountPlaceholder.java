/*
 * Returns the stack size of the item in the placeholder context, or 0 when the context carries no
 * item.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "item.amount",
        version = "5.4"
)
public class ItemAmountPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder {

    public ItemAmountPlaceholder(GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // A context with no item stack reports 0 instead of null.
        return placeholderContext.getItemStack().map(ItemStack::getAmount).orElse(0);
    }
}
