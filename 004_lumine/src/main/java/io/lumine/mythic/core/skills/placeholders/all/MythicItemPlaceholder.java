/*
 * Looks up a configured item by name and returns one attribute of it as a string. The first
 * argument segment supplies the item name and the second the attribute, and both are resolved
 * against the context on each call. A missing name, an unknown item or an unrecognised attribute
 * each yield null.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "mythicitem",
        version = "5.4",
        usedPlaceholderArguments = 2
)
public class MythicItemPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {

    /**
     * The item name comes from segment 0 and the attribute from segment 1.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> name = getPlaceholderString(0);
    private final ResolvedPlaceholderSegment<PlaceholderString> attribute = getPlaceholderString(1);

    public MythicItemPlaceholder(@NotNull GenericPlaceholderArguments metaContext
    ) {
        super(metaContext);
    }

    @Override
    @Nullable
    public String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // A null default means an absent name segment ends the lookup at once.
        String name = this.name.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (name == null) {
            return null;
        }
        var maybeItem = manager.getPlugin().getItemManager().getItem(name);
        if (maybeItem.isEmpty()) {
            return null;
        }

        MythicItem mythicItem = maybeItem.get();
        // With no attribute segment the key becomes default, which matches no case, so the result
        // is null. For example, model returns the custom model data as text.
        return switch (attribute.getOrDefault(placeholderContext, PlaceholderString::get, "default")) {
            case "material" -> mythicItem.getMaterial().toString();
            case "model" -> String.valueOf(mythicItem.getCustomModelData());
            case "display" -> mythicItem.getDisplayName();
            // A stack of size one is generated and cast to the Bukkit adapter before it is
            // serialised, so the item manager must produce that type.
            case "itemstack" ->
                    ItemVariable.Utils.serializeToString((BukkitItemStack) mythicItem.generateItemStack(1));
            default -> null;
        };
    }
}
