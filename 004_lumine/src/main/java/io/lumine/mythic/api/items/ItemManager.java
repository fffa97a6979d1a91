/*
 * Declares how Mythic items are listed and found, by name or by the stack that carries one, and
 * how outside item suppliers are added; any state behind these calls belongs to the
 * implementation.
 */
package io.lumine.mythic.api.items;

import io.lumine.mythic.core.items.MythicItem;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * Holds the loaded Mythic items.
 */
public interface ItemManager {

    Collection<MythicItem> getItems();

    Collection<String> getItemNames();

    Optional<MythicItem> getItem(String name);

    String getMythicTypeFromItem(ItemStack item);

    boolean isMythicItem(ItemStack item);

    void registerItemSupplier(ItemSupplier supplier);

    Collection<MythicItem> filterItems(Collection<MythicItem> items, String filterText);
}
