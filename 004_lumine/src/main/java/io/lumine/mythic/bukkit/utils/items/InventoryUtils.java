package io.lumine.mythic.bukkit.utils.items;

import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryUtils {

    public static boolean containsItem(Player player, Material material, int amount) {
        Inventory inv = player.getInventory();
        ItemStack item = new ItemStack(material);
        return containsItem(inv, item, amount);
    }

    public static boolean containsItem(Inventory inv, Material material, int amount) {
        ItemStack item = new ItemStack(material);
        return containsItem(inv, item, amount);
    }

    public static boolean containsItem(Player player, ItemStack it, int amount) {
        Inventory inv = player.getInventory();
        return containsItem(inv, it, amount);
    }

    /**
     * isSimilar ignores stack size, so every matching stack adds its full amount to the total.
     */
    public static boolean containsItem(Inventory inv, ItemStack it, int amount) {
        int found = 0;
        // getContents covers every slot, unlike the Predicate methods below, which read only
        // storage slots.
        for (ItemStack i : inv.getContents()) {
            if (it.isSimilar(i)) {
                found += i.getAmount();
            }
        }
        return found >= amount;
    }

    public static int removeItems(Player player, Material material, int amount) {
        Inventory inv = player.getInventory();
        ItemStack item = new ItemStack(material);
        return removeItems(inv, item, amount);
    }

    public static int removeItems(Inventory inv, Material material, int amount) {
        ItemStack item = new ItemStack(material);
        return removeItems(inv, item, amount);
    }

    public static int removeItems(Player player, ItemStack it, int amount) {
        Inventory inv = player.getInventory();
        return removeItems(inv, it, amount);
    }

    /**
     * Returns amount minus the sizes of the matched stacks it touched. A result of 0 or less means
     * the request was met. Taking 3 from a single stack of 5 leaves 2 in the stack and returns -2.
     */
    public static int removeItems(Inventory inv, ItemStack it, int amount) {
        for (ItemStack item : inv) {
            if (!it.isSimilar(item)) continue;
            int stackAmount = item.getAmount();
            // A stack larger than what is still needed is only reduced. Otherwise it is emptied.
            if (stackAmount > amount) {
                item.setAmount(stackAmount - amount);
            } else {
                item.setAmount(0);
            }
            // The full stack size is subtracted even when only part of it was taken, which is why
            // the result can drop below zero.
            amount -= stackAmount;
            if (amount <= 0) break;
        }
        return amount;
    }

    /**
     * Counts the items in an {@link Inventory} that match an
     * {@link Predicate}. All item stacks which pass the predicate are counted regardless
     * of their material.
     * <br>
     * If the inventory is {@code null}, 0 will be returned.
     *
     * @param inventory the inventory to search
     * @param filter the predicate to test each item stack with
     *
     * @return the total amount of items in the stacks which match the predicate
     */
    public static int count(Inventory inventory, Predicate<ItemStack> filter) {
        // Storage slots only. For a player this leaves out armor and off-hand slots.
        return inventory != null ? count(inventory.getStorageContents(), filter) : 0;
    }

    /**
     * Counts the items in an {@link ItemStack} array which
     * match an {@link Predicate}. All item stacks which pass the predicate are counted regardless
     * of their material.
     *
     * @param contents the inventory to search
     * @param filter the predicate to test each item stack with
     *
     * @return the total amount of items in the stacks which match the predicate
     */
    public static int count(ItemStack[] contents, Predicate<ItemStack> filter) {
        // A null array is not handled here; only the inventory overload checks for null.
        if (contents.length == 0) return 0;

        int amount = 0;
        for (ItemStack item : contents) {
            // Stacks that fail isValid are skipped before the filter ever sees them.
            if (ItemUtils.isValid(item) && filter.test(item)) {
                amount += item.getAmount();
            }
        }

        return amount;
    }

    /**
     * Checks for the existence of {@link ItemStack}s in an {@link Inventory} that
     * match an {@link Predicate}. All item stacks which pass the predicate are counted regardless
     * of their material.
     * <br>
     * If the inventory is {@code null}, false will be returned.
     *
     * @param inventory the inventory to search
     * @param amount the amount of item that the inventory should contain
     * @param filter the predicate to test each item stack with
     *
     * @return true if the inventory contains at least {@code amount} items that match
     * the predicate
     */
    public static boolean contains(Inventory inventory, int amount, Predicate<ItemStack> filter) {
        return inventory != null && contains(inventory.getStorageContents(), amount, filter);
    }

    /**
     * Checks for the existence of {@link ItemStack}s in an {@link ItemStack} array which
     * match an {@link Predicate}. All item stacks which pass the predicate are counted regardless
     * of their material.
     *
     * @param contents the inventory to search
     * @param filter the predicate to test each item stack with
     * @param amount the amount of item that the inventory should contain
     *
     * @return true if the contents hold at least {@code amount} items that match the predicate
     */
    public static boolean contains(ItemStack[] contents, int amount, Predicate<ItemStack> filter) {
        // An empty array returns false before the amount check, so it is false even for an amount
        // of zero.
        if (contents.length == 0) return false;
        if (amount <= 0) return true;

        for (ItemStack item : contents) {
            if (ItemUtils.isValid(item) && filter.test(item)) {
                // Stops at the first point the running total reaches the amount, so later stacks
                // are never tested.
                amount -= item.getAmount();
                if (amount <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes a maximum number amount of {@link ItemStack}s from an {@link Inventory} which
     * match an {@link Predicate}. All item stacks which pass the predicate are counted regardless
     * of their material.
     *
     * @param inventory the inventory to remove item stacks from
     * @param amount the maximum amount of item stacks to remove
     * @param filter the predicate to test each item stack with
     *
     * @return the amount of items extracted
     */
    public static int remove(Inventory inventory, int amount, Predicate<ItemStack> filter) {
        return inventory != null ? remove(inventory.getStorageContents(), amount, filter) : 0;
    }

    /**
     * Removes a maximum number amount of {@link ItemStack}s from an {@link ItemStack} array which
     * match an {@link Predicate}. All item stacks which pass the predicate are counted regardless
     * of their material.
     *
     * @param contents the inventory to remove item stacks from
     * @param amount the maximum amount of item stacks to remove
     * @param filter the predicate to test each item stack with
     *
     * @return the amount of items extracted
     */
    public static int remove(ItemStack[] contents, int amount, Predicate<ItemStack> filter) {
        if (contents.length == 0 || amount <= 0) return 0;

        // Keeps the requested amount so the result is requested minus unmet. For example, asking
        // for 10 with matching stacks of 4 and 8 empties the first, leaves 2 in the second and
        // returns 10. With only the 4 available, it returns 4.
        int maximum = amount;

        for (ItemStack item : contents) {
            if (amount <= 0) {
                break;
            }

            if (!ItemUtils.isValid(item) || !filter.test(item)) {
                continue;
            }

            final int count = item.getAmount();
            // The last stack needed gives up only the remainder, so the total taken never exceeds
            // the request.
            if (count >= amount) {
                item.subtract(amount);
                amount = 0;
                break;
            }

            item.subtract(count);
            amount -= count;
        }

        return maximum - amount;
    }

    private InventoryUtils() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
