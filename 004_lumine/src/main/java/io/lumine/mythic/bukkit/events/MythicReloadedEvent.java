package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires once a reload has loaded the configuration again and refreshed mobs, players and the clock.
 */
public class MythicReloadedEvent extends Event {

    /**
     * Bukkit finds this list through the static getHandlerList(), and both accessors return it.
     */
    private static final HandlerList handlers = new HandlerList();

    private final MythicBukkit plugin;

    public MythicReloadedEvent(MythicBukkit plugin) {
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
