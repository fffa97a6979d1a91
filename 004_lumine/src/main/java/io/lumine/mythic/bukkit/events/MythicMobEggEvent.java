/*
 * Cancellable event holding the mob type and the location where the egg would spawn it; listeners
 * may read both and change the cancelled flag, which starts false.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires before a mob is spawned from a Mythic spawn egg; cancelling it spawns nothing.
 */
public class MythicMobEggEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final MythicMob mobType;
    private final AbstractLocation location;
    /**
     * Starts false, so the spawn goes ahead unless some listener calls setCancelled(true); a later
     * listener can set it back to false.
     */
    private boolean cancelled = false;

    public MythicMobEggEvent(MythicMob mobType, AbstractLocation location) {
        this.mobType = mobType;
        this.location = location;
    }

    public MythicMob getMobType() {
        return mobType;
    }

    public AbstractLocation getLocation() {
        return location;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
