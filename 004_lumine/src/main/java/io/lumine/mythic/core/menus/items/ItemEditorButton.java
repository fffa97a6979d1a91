/*
 * Base for item editor buttons that register themselves with their parent when constructed and
 * sort by sort index.
 */
package io.lumine.mythic.core.menus.items;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.items.MythicItem;

import java.util.function.Predicate;

import lombok.Getter;

@Getter
public abstract class ItemEditorButton implements Comparable, MenuData<ItemEditorMenuContext> {

	private final int sortIndex;
	
	public ItemEditorButton(ItemEditorButtons parent, int sort) {
		this.sortIndex = sort;
		// Every construction adds to the parent's list, so building a button twice registers it
		// twice.
		parent.buttons.add(this);
	}
	
	@Override
	public abstract Icon<ItemEditorMenuContext> getIcon();

	public boolean isApplicable(MythicItem mythicItem) {
		return true;
	}
	
	public boolean isApplicable(MythicItem mythicItem, Predicate<MythicItem> predicate) {
		return predicate.test(mythicItem);
	}
	
	@Override
	public int compareTo(Object o) {
		if (o instanceof ItemEditorButton button) {
			// Sorts by descending index: with this at 1 and the other at 5 the result is 4, so
			// this sorts after. Non-buttons compare as equal.
			return button.getSortIndex() - this.sortIndex;
		}
		return 0;
	}
	
}
