/*
 * Holds the browse menu's state, which is a mode defaulting to PACKS plus optional text, pack and
 * group filters, with Lombok adding getters and setters; openMenu passes this same object to the
 * browse menu.
 */
package io.lumine.mythic.core.menus.items;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.ItemGroup;

import lombok.Data;

import org.bukkit.entity.Player;

public @Data class ItemMenuContext {
	private ItemBrowseMode mode = ItemBrowseMode.PACKS;
	private String filter = "";
	private Pack packFilter = null;
	private ItemGroup groupFilter = null;

	public boolean hasFilter() {
		// A null or empty filter both count as no filter, and clearFilter resets it to empty
		// rather than null.
		return this.filter != null && !this.filter.isEmpty();
	}

	public void clearFilter() {
		this.filter = "";
	}

	public boolean hasPackFilter() {
		return this.packFilter != null;
	}

	public void clearPackFilter() {
		this.packFilter = null;
	}

	public boolean hasGroupFilter() {
		return this.groupFilter != null;
	}

	public void clearGroupFilter() {
		this.groupFilter = null;
	}

	public void openMenu(Player player) {
		MythicBukkit.inst().getMenuManager().getItemBrowseMenu().open(player, this);
	}
}
