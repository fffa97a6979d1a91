/*
 * Cancellable event describing a pending variable write: the player's profile, the key the value
 * goes under and the new Variable; listeners can read all three and block the write with
 * setCancelled.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.variables.Variable;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires before a variable is written to a player's variable registry; cancelling it keeps the
 * old value.
 */
public class MythicPlayerVariableSetEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final PlayerData playerData;
    private final String key;
    /**
     * The value about to be stored; there is no setter, so listeners can block the write but
     * cannot swap in another variable.
     */
    private final Variable variable;
    /**
     * Defaults to false, so the write goes ahead unless a listener cancels it.
     */
    private boolean cancelled = false;

    public MythicPlayerVariableSetEvent(PlayerData playerData, String key, Variable variable) {
        this.playerData = playerData;
        this.key = key;
        this.variable = variable;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public String getKey() {
        return key;
    }

    public Variable getVariable() {
        return variable;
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
