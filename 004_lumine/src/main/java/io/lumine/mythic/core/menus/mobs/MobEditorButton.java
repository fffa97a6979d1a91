/*
 * Base for mob editor buttons, which join a MobEditorButtons list when constructed and are ordered
 * by sort index.
 */
package io.lumine.mythic.core.menus.mobs;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;

import java.util.function.Predicate;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

public abstract class MobEditorButton implements Comparable, MenuData<MobEditorMenuContext> {

    @Getter
    private final int sortIndex;

    public MobEditorButton(MobEditorButtons parent, int sort) {
        this.sortIndex = sort;
        // Constructing a button is enough to add it to the parent's list, in construction order.
        parent.buttons.add(this);
    }

    @Override
    public abstract Icon<MobEditorMenuContext> getIcon();

    public boolean isApplicable(ItemStack itemStack) {
        return true;
    }

    public boolean isApplicable(ItemStack itemStack, Predicate<ItemStack> predicate) {
        return predicate.test(itemStack);
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof MobEditorButton button) {
            // Sorts descending: a button with index 2 compared to one with index 5 gives 3, so the
            // higher index comes first.
            return button.getSortIndex() - sortIndex;
        }
        return 0;
    }
}
