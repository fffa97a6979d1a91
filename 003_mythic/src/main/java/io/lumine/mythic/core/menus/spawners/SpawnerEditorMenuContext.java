/*
 * Holds the per-player editor state: the spawner being edited, the browse context to return to,
 * and the current search filter. It also reopens either menu through the plugin's menu manager, so
 * button handlers need only this object.
 */
package io.lumine.mythic.core.menus.spawners;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class SpawnerEditorMenuContext {
	private final MythicSpawner spawner;
	private final SpawnerMenuContext previousMenu;
	private String filter = "";
	
	public boolean hasFilter() {
		// The default empty string means no filter; a null passed to setFilter is treated the same
		// way.
		return filter != null && !filter.isEmpty();
	}
	
	public void clearFilter() {
		this.filter = "";
	}
	
	public void openMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getSpawnerEditorMenu().open(player, this);
	}
	
	public void openPreviousMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getSpawnerBrowseMenu().open(player, previousMenu);
	}
}
