// Stand-in for MMOItems' API: net.Indyuce.mmoitems.manager.ItemManager, the items of each type by id. Here each
// item is an item stack kept in memory; getItem hands out a copy of it.
package net.Indyuce.mmoitems.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.Indyuce.mmoitems.api.Type;

import org.bukkit.inventory.ItemStack;

public class ItemManager {

    private final Map<String, ItemStack> items = new ConcurrentHashMap<>();

    private static String key(Type type, String id) {
        return type.getId() + "." + id.toUpperCase().replace("-", "_");
    }

    // The stand-in's way to add an item: the stack that getItem copies.
    public void setItem(Type type, String id, ItemStack item) {
        items.put(key(type, id), item.clone());
    }

    // null when the type or id is unknown.
    public ItemStack getItem(Type type, String id) {
        if (type == null || id == null) {
            return null;
        }
        ItemStack item = items.get(key(type, id));
        return item == null ? null : item.clone();
    }
}
