// Stand-in for the server API (org.bukkit.inventory.InventoryView): what a player sees while an
// inventory is open: a top inventory above the player's own, addressed by raw slot numbers.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {

    int OUTSIDE = -999;

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    void setItem(int slot, ItemStack item);

    ItemStack getItem(int slot);

    void setCursor(ItemStack item);

    ItemStack getCursor();

    Inventory getInventory(int rawSlot);

    int convertSlot(int rawSlot);

    InventoryType.SlotType getSlotType(int slot);

    void close();

    int countSlots();

    String getTitle();

    String getOriginalTitle();

    void setTitle(String title);
}
