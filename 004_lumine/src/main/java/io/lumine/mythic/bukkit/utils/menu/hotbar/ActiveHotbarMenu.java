package io.lumine.mythic.bukkit.utils.menu.hotbar;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A hotbar menu shown to one player, with the state it was opened with and the monitor timestamp
 * seen on the last redraw.
 */
public class ActiveHotbarMenu<T> {

    private final UUID player;
    private final HotbarMenu<T> menu;
    private final T state;
    /**
     * Starts at 0, so the first pass redraws unless the state's own timestamp is also 0.
     */
    private long monitorTimestamp = 0;

    public ActiveHotbarMenu(UUID player, HotbarMenu<T> menu, T state) {
        this.player = player;
        this.menu = menu;
        this.state = state;
    }

    public UUID getPlayer() {
        return this.player;
    }

    public HotbarMenu<T> getMenu() {
        return this.menu;
    }

    public T getState() {
        return this.state;
    }

    public long getMonitorTimestamp() {
        return this.monitorTimestamp;
    }

    public void setMonitorTimestamp(long monitorTimestamp) {
        this.monitorTimestamp = monitorTimestamp;
    }

    /**
     * Ends the menu: it stops being redrawn and its icons are taken out of the player's inventory.
     */
    public void terminate() {
        // Registered as closed even when the player is offline, where there is no inventory to
        // clear.
        HotbarMenuHelper.registerClosed(this.player);

        Player online = Bukkit.getPlayer(this.player);
        if (online != null) {
            // Only the slots this menu has icons for are emptied; other items in the inventory
            // stay.
            for (int slot : this.menu.getIcons().keySet()) {
                online.getInventory().setItem(slot, null);
            }
        }
    }
}
