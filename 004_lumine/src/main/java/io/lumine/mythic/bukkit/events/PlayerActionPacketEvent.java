package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fires when a player's client sends a block action (digging, dropping, swapping hands, …); the
 * version's packet handler fires it from the connection's thread. Cancelling it drops the packet.
 */
public class PlayerActionPacketEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final Action action;
    private final AbstractLocation location;
    private final AbstractDirection direction;
    /**
     * Starts false. Setting it drops the packet.
     */
    private boolean cancelled = false;

    public PlayerActionPacketEvent(Player player, Action action, AbstractLocation location, AbstractDirection direction) {
        // true marks the event asynchronous, since it is fired off the main thread. Bukkit refuses
        // to call an asynchronous event from the main thread.
        super(player, true);
        this.action = action;
        this.location = location;
        this.direction = direction;
    }

    public Action getAction() {
        return action;
    }

    public AbstractLocation getLocation() {
        return location;
    }

    public AbstractDirection getDirection() {
        return direction;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * The actions of the packet, under the names the server gives them.
     */
    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK,
        DROP_ALL_ITEMS,
        DROP_ITEM,
        RELEASE_USE_ITEM,
        SWAP_ITEM_WITH_OFFHAND
    }
}
