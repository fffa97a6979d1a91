/*
 * Event carrying the leaving Bukkit player and the matching PlayerData profile, so listeners can
 * read profile state while it is still loaded.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.players.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player leaves, before the player's Mythic profile is unloaded.
 */
public class MythicPlayerQuitEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    /**
     * A listener that keeps this reference after the event ends holds a profile that has since
     * been unloaded.
     */
    private final PlayerData playerData;

    public MythicPlayerQuitEvent(Player player, PlayerData playerData) {
        this.player = player;
        this.playerData = playerData;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
