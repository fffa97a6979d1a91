/*
 * Bukkit event carrying a player and their freshly loaded profile; all instances share one static
 * handler list, returned by both getHandlers() and the static getHandlerList() that Bukkit looks
 * up.
 */
package io.lumine.mythic.bukkit.utils.storage.events;

import io.lumine.mythic.bukkit.utils.storage.players.Profile;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called once a player's profile is loaded and set up.
 */
public class LumineProfileLoadEvent<P extends Profile> extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final P profile;

    public LumineProfileLoadEvent(Player player, P profile) {
        // Built off the main thread it is async, so it must be fired on the same thread that
        // created it.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.profile = profile;
    }

    public Player getPlayer() {
        return this.player;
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
