/*
 * Carries the item being edited and the browse state it was opened from; Lombok generates a
 * constructor taking both final fields, plus getters.
 */
package io.lumine.mythic.core.menus.items;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

import org.bukkit.entity.Player;

public @Data class ItemEditorMenuContext {
	private final MythicItem item;
	private final ItemMenuContext previousMenu;
	
	public void openMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getItemEditorMenu().open(player, this);
	}

	public void openPreviousMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getItemBrowseMenu().open(player, previousMenu);
	}
}
