/*
 * Base type for spawner editor buttons: each button adds itself to its parent's list when
 * constructed and carries a sort index for ordering.
 */
package io.lumine.mythic.core.menus.spawners;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;

import java.util.function.Predicate;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

public abstract class SpawnerEditorButton implements Comparable, MenuData<SpawnerEditorMenuContext> {

    @Getter
    private final int sortIndex;
    public SpawnerEditorButton(SpawnerEditorButtons parent, int sort) {
        this.sortIndex = sort;
        // Constructing a button is enough to list it, so building the same button twice lists it
        // twice.
        parent.buttons.add(this);
    }

    @Override
    public abstract Icon<SpawnerEditorMenuContext> getIcon();

    public boolean isApplicable(ItemStack itemStack) { return true; }
    public boolean isApplicable(ItemStack itemStack, Predicate<ItemStack> predicate) {
        return predicate.test(itemStack);
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof SpawnerEditorButton button) {
            // Higher indices sort first: 2 compared with 5 gives 3. Any other type compares as
            // equal.
            return button.getSortIndex() - this.sortIndex;
        }
        return 0;
    }
}
