/*
 * Resolves the item.level placeholder by testing which kind of metadata it receives: drop metadata
 * yields its level, skill metadata reads an "item" entry, and any other metadata yields "0".
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

@MythicPlaceholder(
        placeholder = "item.level",
        version="5.7"
)

// Example: <item.level>
//
// This comes from droptables and is the level of the entity that caused the drop
public class ItemLevelPlaceholder implements MetaPlaceholder {
    private final PlaceholderExecutor manager;

    public ItemLevelPlaceholder(PlaceholderExecutor manager) {
        this.manager = manager;
    }

    @Override
    public String apply(PlaceholderMeta meta, String input) {

        // Drop metadata is tested first, so an object that is both kinds takes this branch.
        if (meta instanceof DropMetadata dropMetadata) {
            return String.valueOf(dropMetadata.getLevel());
        }

        if (meta instanceof SkillMetadata skillMetadata) {
            Optional<Object> maybeItem = skillMetadata.getMetadata("item");
            // A skill with no "item" entry gives "0", the same result as unrecognised metadata.
            if (maybeItem.isEmpty()) {
                return "0";
            }
            // The stored value must be an ItemStack, or this cast throws ClassCastException.
            ItemStack item = (ItemStack) maybeItem.get();
            return String.valueOf(item.getAmount());
        }

        return "0";
    }
}
