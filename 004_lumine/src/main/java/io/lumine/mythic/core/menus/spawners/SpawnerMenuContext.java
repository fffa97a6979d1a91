/*
 * Holds the spawner browser's sort mode and search filter between menu opens.
 */
package io.lumine.mythic.core.menus.spawners;

import io.lumine.mythic.bukkit.MythicBukkit;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class SpawnerMenuContext {

    private SpawnerBrowseMode mode = SpawnerBrowseMode.DISTANCE;
    private String filter = "";

    /**
     * Null and empty both count as no filter.
     */
    public boolean hasFilter() {
        return filter != null && !filter.isEmpty();
    }

    public void clearFilter() {
        this.filter = "";
    }

    public void openMenu(Player player) {
        MythicBukkit.inst().getMenuManager().getSpawnerBrowseMenu().open(player, this);
    }
}
