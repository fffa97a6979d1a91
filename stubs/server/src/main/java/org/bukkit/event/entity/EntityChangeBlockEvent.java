// Stand-in for the server API (org.bukkit.event.entity.EntityChangeBlockEvent): an entity changes a block (a silverfish enters stone, an enderman takes a block...).
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;

    /**
     * block and to are dropped here, unlike Bukkit, which keeps them for getBlock and
     * getBlockData.
     */
    public EntityChangeBlockEvent(Entity what, Block block, BlockData to) {
        super(what);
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
