package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when Mythic (re)loads its configuration, after the packs; modules subscribe to it to load their own files again.
 */
public class MythicReloadEvent extends Event {

    /**
     * One list shared by every instance and returned by both accessors, as Bukkit requires of an
     * event class.
     */
    private static final HandlerList handlers = new HandlerList();

    private final MythicBukkit plugin;

    public MythicReloadEvent(MythicBukkit plugin) {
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
