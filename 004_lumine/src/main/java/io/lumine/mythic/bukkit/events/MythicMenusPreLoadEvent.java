package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.menus.MenuManager;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when the menus are (re)loaded, after the custom menus are cleared and before the menu
 * files are read, so plugins can prepare what the menus will use.
 */
public class MythicMenusPreLoadEvent extends Event {

    /**
     * Shared static handler list, returned by both getHandlers and getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final MythicBukkit plugin;
    private final MenuManager menuManager;

    public MythicMenusPreLoadEvent(MythicBukkit plugin, MenuManager menuManager) {
        this.plugin = plugin;
        this.menuManager = menuManager;
    }

    public MythicBukkit getPlugin() {
        return plugin;
    }

    /**
     * The manager whose custom menus were just cleared. Listeners prepare against it before the
     * files are read.
     */
    public MenuManager getMenuManager() {
        return menuManager;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
