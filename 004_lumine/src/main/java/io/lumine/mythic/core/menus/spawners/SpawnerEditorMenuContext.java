/*
 * Carries the spawner being edited and the browse context it came from, so the editor can reopen
 * itself or return to the list.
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

    public void openMenu(Player player) {
        MythicBukkit.inst().getMenuManager().getSpawnerEditorMenu().open(player, this);
    }

    /**
     * Reusing the saved context keeps the player's mode and filter.
     */
    public void openPreviousMenu(Player player) { MythicBukkit.inst().getMenuManager().getSpawnerBrowseMenu().open(player, previousMenu); }
}
