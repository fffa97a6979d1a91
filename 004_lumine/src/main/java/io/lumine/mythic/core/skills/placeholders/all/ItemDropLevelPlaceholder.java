/*
 * Returns the drop level when the placeholder is evaluated with drop metadata, and otherwise falls
 * back to the amount of the context item stack as a double.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.DoublePlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "item.droplevel",
        version = "5.11.2"
)
public class ItemDropLevelPlaceholder extends GenericPlaceholder<Double> implements DoublePlaceholder {

    public ItemDropLevelPlaceholder(GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Double applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // Only drop metadata carries a level, so this branch is taken when the placeholder runs
        // during drop handling.
        if (placeholderContext.meta() instanceof DropMetadata dropMetadata) {
            return dropMetadata.getLevel();
        } else {
            // Outside drops the item's stack size stands in, widened to double; a context without
            // an item gives 0.0.
            return (double) placeholderContext.getItemStack().map(ItemStack::getAmount).orElse(0);
        }
    }
}
