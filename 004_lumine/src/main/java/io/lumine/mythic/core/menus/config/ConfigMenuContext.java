/*
 * Holds a text filter for the config menu, treating null or empty as no filter, and opens the
 * plugin's config menu for a player with itself as the context.
 */
package io.lumine.mythic.core.menus.config;

import io.lumine.mythic.bukkit.MythicBukkit;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class ConfigMenuContext {
    private String filter = "";

    public boolean hasFilter() {
        return this.filter != null && !this.filter.isEmpty();
    }

    public void clearFilter() {
        this.filter = "";
    }

    public void openMenu(Player player) {
        MythicBukkit.inst().getMenuManager().getConfigMenu().open(player, this);
    }
}
