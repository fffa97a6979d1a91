package io.lumine.mythic.api.items;

import java.util.Collection;

import org.bukkit.inventory.ItemStack;

/**
 * Items of another plugin, addressed in configs as "namespace:name".
 */
public interface ItemSupplier {

    String getNamespace();

    ItemStack getItem(String name);

    /**
     * Compares an existing stack with the named item rather than building one through getItem.
     */
    boolean isSimilar(String name, ItemStack itemStack);

    Collection<String> getAvailableItemNames();
}
