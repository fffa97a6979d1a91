/*
 * Bukkit event naming a profile by its owner's UUID rather than a Player object, so it needs no
 * online player; like the load event, it shares one static handler list across all instances.
 */
package io.lumine.mythic.bukkit.utils.storage.events;

import io.lumine.mythic.bukkit.utils.storage.players.Profile;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called just before a profile is saved, so listeners can still change what is written.
 */
public class LumineProfileSaveEvent<P extends Profile> extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final UUID uniqueId;
    private final P profile;

    public LumineProfileSaveEvent(UUID uniqueId, P profile) {
        // Async whenever constructed off the main thread, so create and fire it on the same
        // thread.
        super(!Bukkit.isPrimaryThread());
        this.uniqueId = uniqueId;
        this.profile = profile;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public P getProfile() {
        return this.profile;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
