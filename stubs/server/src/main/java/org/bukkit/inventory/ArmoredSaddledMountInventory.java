// Stand-in for the server API (org.bukkit.inventory.ArmoredSaddledMountInventory): a mount's inventory with a
// saddle and an armour slot.
package org.bukkit.inventory;

public interface ArmoredSaddledMountInventory extends Inventory {

    ItemStack getSaddle();

    void setSaddle(ItemStack stack);

    ItemStack getArmor();

    void setArmor(ItemStack stack);
}
