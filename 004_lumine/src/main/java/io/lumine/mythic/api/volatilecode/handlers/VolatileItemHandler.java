package io.lumine.mythic.api.volatilecode.handlers;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.Collection;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Version-specific item operations: the item's custom NBT data, fake item pickups, and components
 * the Bukkit API cannot set.
 */
public interface VolatileItemHandler {

    /**
     * The item's custom data; empty when it has none.
     */
    CompoundTag getNBTData(ItemStack item);

    /**
     * Replaces the item's custom data; returns the changed item (which may be a new stack).
     */
    ItemStack setNBTData(ItemStack item, CompoundTag tag);

    /**
     * Puts one tag into the item's custom data; returns the changed item.
     */
    ItemStack addNBTData(ItemStack item, String key, Tag tag);

    /**
     * Shows a dropped item to the player only, at the location.
     *
     * @return the id of the fake item, for collectFakeItem
     */
    int spawnFakeItem(Player player, ItemStack item, AbstractLocation location);

    /**
     * Plays the pickup of the fake item by the player and removes it.
     */
    void collectFakeItem(Player player, int id);

    /**
     * Plays the break effect of the item and removes it.
     */
    default void destroyItem(ItemStack item) {
        // Only empties the stack. Without a version module no break effect plays, so the item just
        // vanishes.
        item.setAmount(0);
    }

    /**
     * Resets the player's attack recharge.
     */
    default void resetItemRecharge(Player player) {
    }

    /**
     * Without a version module the item comes back unchanged and no material list is applied.
     * Callers should keep the returned stack, since an override may return a different one.
     */
    default ItemStack setCanPlaceOn(ItemStack item, Collection<Material> materials) {
        return item;
    }

    default ItemStack setCanBreak(ItemStack item, Collection<Material> materials) {
        return item;
    }

    default void setItemBlockStateComponent(ItemStack item, Map<String, String> states) {
    }
}
