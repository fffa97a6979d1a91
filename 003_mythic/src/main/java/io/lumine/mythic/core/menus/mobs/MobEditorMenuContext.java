/*
 * Holds the mob being edited, the browser context to return to, and a search text that starts
 * empty. A null or empty filter counts as none, and both open methods reach the menus through the
 * plugin instance.
 */
package io.lumine.mythic.core.menus.mobs;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class MobEditorMenuContext {
	private final MythicMob mob;
	private final MobMenuContext previousMenu;
	private String filter;

	public MobEditorMenuContext(MythicMob mob, MobMenuContext previous) {
		this.mob = mob;
		this.filter = "";
		this.previousMenu = previous;
	}

	public boolean hasFilter() {
		return filter != null && !filter.isEmpty();
	}

	public void clearFilter() {
		this.filter = "";
	}

	public void openMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getMobEditorMenu().open(player, this);
	}

	public void openPreviousMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getMobBrowseMenu().open(player, this.previousMenu);
	}
}
