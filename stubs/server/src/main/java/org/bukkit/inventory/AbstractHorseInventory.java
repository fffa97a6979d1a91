// Stand-in for the server API (org.bukkit.inventory.AbstractHorseInventory): a mount's inventory with a saddle slot.
package org.bukkit.inventory;

public interface AbstractHorseInventory extends Inventory {

    ItemStack getSaddle();

    void setSaddle(ItemStack stack);
}
