// Stand-in for the server API (org.bukkit.event.entity.EntityTransformEvent): an entity turns into others (a zombie drowning, a villager struck by lightning...).
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTransformEvent extends EntityEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;

    /**
     * Ignores convertedList, which the real event exposes.
     */
    public EntityTransformEvent(Entity original, List<Entity> convertedList) {
        super(original);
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
