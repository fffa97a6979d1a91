package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.players.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires once a player's Mythic profile has been initialized on join, so listeners get a profile
 * whose entity and stats are set up.
 */
public class MythicPlayerLoadedEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final PlayerData playerData;

    public MythicPlayerLoadedEvent(Player player, PlayerData playerData) {
        this.player = player;
        this.playerData = playerData;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Already initialized when the event fires, so its entity and stats can be read.
     */
    public PlayerData getPlayerData() {
        return playerData;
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
