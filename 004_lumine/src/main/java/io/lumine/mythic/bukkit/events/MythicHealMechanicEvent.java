/*
 * Cancellable event for a heal from one entity to another. The caster becomes the EntityEvent's
 * entity and the target is held separately, while the heal amount stays writable so listeners can
 * change it or set the cancel flag.
 */
package io.lumine.mythic.bukkit.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;
import org.jetbrains.annotations.NotNull;

public class MythicHealMechanicEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    boolean cancelled = false;
    @NotNull
    final Entity target;
    double healAmount;

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @NotNull
    public Entity getTarget() {
        return target;
    }

    public double getHealAmount() {
        return healAmount;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setHealAmount(double heal) {
        this.healAmount = heal;
    }

    public MythicHealMechanicEvent(@NotNull Entity caster, @NotNull Entity target, double healAmount) {
        // getEntity() therefore returns the caster, not the target.
        super(caster);
        this.target = target;
        this.healAmount = healAmount;
    }
}
