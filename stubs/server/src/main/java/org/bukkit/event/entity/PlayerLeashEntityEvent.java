// Stand-in for the server API (org.bukkit.event.entity.PlayerLeashEntityEvent): a player puts a lead on an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerLeashEntityEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final Entity leashed;
    private boolean cancel;

    /**
     * The leash holder and leasher are ignored here; Bukkit keeps them for getLeashHolder and
     * getPlayer.
     */
    public PlayerLeashEntityEvent(Entity what, Entity leashHolder, Player leasher) {
        this.leashed = what;
    }

    public Entity getEntity() {
        return leashed;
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
}
