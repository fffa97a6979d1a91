// Stand-in for the server API (org.bukkit.event.player.PlayerKickEvent): a player is kicked from the server.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private Component leaveMessage;
    private Component kickReason;
    private final Cause cause;
    private boolean cancel;

    public PlayerKickEvent(Player playerKicked, Component kickReason, Component leaveMessage, Cause cause) {
        super(playerKicked);
        this.kickReason = kickReason;
        this.leaveMessage = leaveMessage;
        this.cause = cause;
    }

    public Component reason() {
        return kickReason;
    }

    public void reason(Component kickReason) {
        this.kickReason = kickReason;
    }

    public Component leaveMessage() {
        return leaveMessage;
    }

    public void leaveMessage(Component leaveMessage) {
        this.leaveMessage = leaveMessage;
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Cause {
        PLUGIN,
        WHITELIST,
        BANNED,
        IP_BANNED,
        KICK_COMMAND,
        FLYING_PLAYER,
        FLYING_VEHICLE,
        TIMEOUT,
        IDLING,
        INVALID_VEHICLE_MOVEMENT,
        INVALID_PLAYER_MOVEMENT,
        INVALID_ENTITY_ATTACKED,
        INVALID_PAYLOAD,
        SPAM,
        COMMAND_SPAM,
        CHAT_SPAM,
        ILLEGAL_ACTION,
        ILLEGAL_CHARACTERS,
        OUT_OF_ORDER_CHAT,
        UNSIGNED_CHAT,
        DUPLICATE_LOGIN,
        RESOURCE_PACK_REJECTION,
        ASSERTION_FAILURE,
        UNKNOWN;
    }
}
