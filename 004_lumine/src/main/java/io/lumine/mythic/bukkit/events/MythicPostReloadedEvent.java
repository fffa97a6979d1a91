package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires right after MythicReloadedEvent, for listeners that must run once the others have seen the reload.
 */
public class MythicPostReloadedEvent extends Event {

    /**
     * This handler list is separate from MythicReloadedEvent's, so listeners of one event are
     * never called for the other.
     */
    private static final HandlerList handlers = new HandlerList();

    private final MythicBukkit plugin;

    public MythicPostReloadedEvent(MythicBukkit plugin) {
        this.plugin = plugin;
    }

    public MythicBukkit getPlugin() {
        return plugin;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
