/*
 * Context for an item component editor that keeps the item and the editor menu to return to.
 * openMenu uses a reopen callback when one is set, while openPreviousMenu always goes back to the
 * item editor.
 */
package io.lumine.mythic.core.menus.items;

import io.lumine.mythic.core.items.MythicItem;

import java.util.function.Consumer;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class ItemComponentEditorMenuContext {
	private final MythicItem item;
	private final ItemEditorMenuContext previousMenu;
	private Consumer<Player> reopenMenu;
	
	public void openMenu(Player player) {
		if (reopenMenu != null) {
			reopenMenu.accept(player);
		} else {
			previousMenu.openMenu(player);
		}
	}
	
	public void openPreviousMenu(Player player) {
		previousMenu.openMenu(player);
	}
}
