/*
 * A cancellable event carrying the tracker of a Mythic projectile and the entity it is reaching.
 * Listeners read both and may set the cancelled flag, which the code firing the event can read
 * back after the call.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.projectiles.Projectile;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a Mythic projectile is about to hit an entity; cancelling it spares the entity.
 */
public class MythicProjectileHitEvent extends Event implements Cancellable {

    /**
     * One handler list shared by every instance; the server's event system finds it through the
     * static getHandlerList().
     */
    private static final HandlerList handlers = new HandlerList();

    private final Projectile.ProjectileTracker projectile;
    private final AbstractEntity entity;
    /**
     * Starts false; only setCancelled changes it, and a later listener can set it back to false.
     */
    private boolean cancelled = false;

    public MythicProjectileHitEvent(Projectile.ProjectileTracker projectile, AbstractEntity entity) {
        this.projectile = projectile;
        this.entity = entity;
    }

    public Projectile.ProjectileTracker getProjectile() {
        return projectile;
    }

    /**
     * The entity being hit.
     */
    public AbstractEntity getEntity() {
        return entity;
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
