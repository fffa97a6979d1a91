package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.placeholders.PlaceholderManager;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when the placeholders are loaded, giving plugins a chance to register additional
 * placeholders with the manager.
 */
public class MythicPlaceholdersLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final PlaceholderManager manager;

    public MythicPlaceholdersLoadEvent(PlaceholderManager manager) {
        this.manager = manager;
    }

    /**
     * Listeners register their extra placeholders on this manager.
     */
    public PlaceholderManager getManager() {
        return manager;
    }

    /**
     * Same static list as getHandlerList.
     */
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
