package io.lumine.mythic.bukkit.utils.items;

import org.bukkit.inventory.ItemStack;

public class ItemUtils {

    /**
     * A stack holds an item when it is not null, not air and has a positive amount.
     */
    public static boolean isValid(ItemStack item) {
        // isAir covers every air type. A zero or negative amount counts as empty.
        return item != null && !item.getType().isAir() && item.getAmount() > 0;
    }

    private ItemUtils() {}
}
