package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.players.PlayerData;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a signal is sent to a player, since players have no signal skills of their own.
 */
public class MythicPlayerSignalEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final PlayerData profile;
    private final String signal;

    public MythicPlayerSignalEvent(PlayerData profile, String signal) {
        this.profile = profile;
        this.signal = signal;
    }

    public PlayerData getProfile() {
        return profile;
    }

    /**
     * The signal exactly as it was sent. This class does no case change or trimming.
     */
    public String getSignal() {
        return signal;
    }

    @Override
    public HandlerList getHandlers() {
        // Same static list as getHandlerList.
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
