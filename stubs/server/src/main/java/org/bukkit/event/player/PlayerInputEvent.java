// Stand-in for the server API (org.bukkit.event.player.PlayerInputEvent): the movement keys a player holds change.
package org.bukkit.event.player;

import org.bukkit.Input;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerInputEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Input input;

    public PlayerInputEvent(Player player, Input input) {
        super(player);
        this.input = input;
    }

    public Input getInput() {
        return input;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
