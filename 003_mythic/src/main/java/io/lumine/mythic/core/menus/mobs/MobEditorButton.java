/*
 * Base class for each mob-editor entry. Its constructor stores the sort index and appends the
 * button to the given MobEditorButtons list, so creating a button also registers it. compareTo
 * returns the other index minus this one; for example, this 2 against 5 gives 3.
 */
package io.lumine.mythic.core.menus.mobs;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;

import java.util.function.Predicate;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

abstract public class MobEditorButton implements Comparable, MenuData<MobEditorMenuContext> {

	@Getter
	private final int sortIndex;

	public MobEditorButton(MobEditorButtons parent, int sort) {
		this.sortIndex = sort;
		parent.getButtons().add(this); // Automatically add the button
	}

	@Override
	abstract public Icon<MobEditorMenuContext> getIcon();

	public abstract String getLabel();

	public boolean isApplicable(ItemStack itemStack) {
		return true;
	}

	public boolean isApplicable(ItemStack itemStack, Predicate<ItemStack> predicate) {
		return predicate.test(itemStack);
	}

	@Override
	public int compareTo(Object o) {
		if (o instanceof MobEditorButton) {
			return ((MobEditorButton) o).getSortIndex() - this.sortIndex;
		}
		return 0;
	}

}
