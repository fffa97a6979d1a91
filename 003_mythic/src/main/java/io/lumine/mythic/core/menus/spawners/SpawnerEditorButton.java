/*
 * Base for spawner-editor buttons: each one adds itself to its parent's list when constructed and
 * orders itself by a sort index.
 */
package io.lumine.mythic.core.menus.spawners;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;

import java.util.function.Predicate;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

@Getter
public abstract class SpawnerEditorButton implements Comparable, MenuData<SpawnerEditorMenuContext> {
    private final int sortIndex;

    public SpawnerEditorButton(SpawnerEditorButtons parent, int sort) {
        this.sortIndex = sort;
        // Adding here means constructing a button is enough to place it in the editor.
        parent.getButtons().add(this);
    }

    @Override
    public abstract Icon<SpawnerEditorMenuContext> getIcon();

    public abstract String getLabel();

    public boolean isApplicable(ItemStack itemStack) {
        return true;
    }

    public boolean isApplicable(ItemStack itemStack, Predicate<ItemStack> predicate) {
        return predicate.test(itemStack);
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof SpawnerEditorButton button) {
            // Subtracts this index from the other's, so higher sort indices come first; anything
            // that is not a button compares as equal.
            return button.getSortIndex() - this.sortIndex;
        }

        return 0;
    }
}
