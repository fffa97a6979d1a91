package io.lumine.mythic.bukkit.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Fires for each item that a packet is about to show to a player, with a copy of the item.
 * A listener that sets another item has it sent in the packet instead.
 */
public class MythicPacketItemDataEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();

    private ItemStack itemStack;
    private boolean edited = false;

    public MythicPacketItemDataEvent(Player player, ItemStack itemStack) {
        // The true flag marks the event asynchronous, so it may be fired off the server thread.
        super(player, true);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
        // Any setItemStack call marks the event edited, even with the same item. wasEdited reports
        // that a setter ran, not that the item differs.
        this.edited = true;
    }

    public boolean wasEdited() {
        return edited;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
