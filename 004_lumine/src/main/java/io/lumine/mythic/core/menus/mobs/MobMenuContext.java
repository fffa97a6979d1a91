/*
 * Holds the mob browser's state: mode, text filter and chosen pack, starting in PACKS mode with
 * neither filter set.
 */
package io.lumine.mythic.core.menus.mobs;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class MobMenuContext {

    private MobBrowseMode mode = MobBrowseMode.PACKS;
    private String filter = "";
    private Pack packFilter = null;

    public boolean hasFilter() {
        // Null and empty both count as no filter, and clearFilter resets it to empty.
        return filter != null && !filter.isEmpty();
    }

    public void clearFilter() {
        this.filter = "";
    }

    public boolean hasPackFilter() {
        return packFilter != null;
    }

    public void clearPackFilter() {
        this.packFilter = null;
    }

    public void openMenu(Player player) {
        MythicBukkit.inst().getMenuManager().getMobBrowseMenu().open(player, this);
    }
}
