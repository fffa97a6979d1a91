/*
 * Carries the mob being edited and the browse context it came from. @Data makes both of them
 * required constructor arguments.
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

    public void openMenu(Player player) {
        MythicBukkit.inst().getMenuManager().getMobEditorMenu().open(player, this);
    }

    public void openPreviousMenu(Player player) {
        // Reusing the saved browse context keeps the player's mode and filters.
        MythicBukkit.inst().getMenuManager().getMobBrowseMenu().open(player, previousMenu);
    }
}
