package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a reload starts, before the clock is paused and any configuration is read again.
 */
public class MythicPreReloadEvent extends Event {

    /**
     * Bukkit looks this list up through the static getHandlerList(). Without that method,
     * listeners cannot register for the event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final MythicBukkit plugin;

    public MythicPreReloadEvent(MythicBukkit plugin) {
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
