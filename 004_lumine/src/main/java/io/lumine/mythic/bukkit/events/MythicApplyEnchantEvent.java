/*
 * Event carrying an item, an enchantment and a level, with a wasHandled flag that listeners set
 * through completed(). Lombok's @Data generates the getters and a setter for wasHandled.
 */
package io.lumine.mythic.bukkit.events;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@Data
public class MythicApplyEnchantEvent
        extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final ItemStack item;
    private final Enchantment enchantment;
    private final int level;
    private Boolean wasHandled = false;

    public void completed() {
        this.wasHandled = true;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return MythicApplyEnchantEvent.handlers;
    }

    public static HandlerList getHandlerList() {
        return MythicApplyEnchantEvent.handlers;
    }

    public MythicApplyEnchantEvent(
            ItemStack item,
            Enchantment enchantment,
            int level) {
        // Marks the event asynchronous when it is built off the main server thread, because Bukkit
        // rejects dispatching an event whose async flag does not match the calling thread.
        super(!Bukkit.getServer().isPrimaryThread());
        this.item = item;
        this.enchantment = enchantment;
        this.level = level;
    }
}
