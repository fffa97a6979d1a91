package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.handlers.VolatileItemHandler;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item handler without server internals: custom data lives in the item's persistent data
 * container, and fake item pickups are not shown.
 */
public class VolatileItemHandlerDisabled implements VolatileItemHandler {

    /**
     * A null item, or an item without meta, gives an empty compound, never null.
     */
    @Override
    public CompoundTag getNBTData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return new CompoundTag(new HashMap<>());
        }
        return DisabledNBTStore.read(item.getItemMeta().getPersistentDataContainer());
    }

    /**
     * Returns null only for a null item. An item whose meta is null comes back unchanged.
     */
    @Override
    public ItemStack setNBTData(ItemStack item, CompoundTag tag) {
        if (item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        DisabledNBTStore.write(meta.getPersistentDataContainer(), tag);
        // The meta is set back so the item carries the changed container.
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A key already present is replaced; a null item gives null back.
     */
    @Override
    public ItemStack addNBTData(ItemStack item, String key, Tag tag) {
        CompoundTag current = getNBTData(item);
        return setNBTData(item, current.createBuilder().put(key, tag).build());
    }

    /**
     * No fake item can be shown without packets; the id is never collected.
     */
    @Override
    public int spawnFakeItem(Player player, ItemStack item, AbstractLocation location) {
        // -1 stands for no entity; collectFakeItem ignores every id.
        return -1;
    }

    @Override
    public void collectFakeItem(Player player, int id) {
    }
}
