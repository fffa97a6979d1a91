// Stand-in for the server API (org.bukkit.entity.ItemFrame): an item frame holding one item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Entity {

    ItemStack getItem();

    void setItem(ItemStack item);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isFixed();

    void setFixed(boolean fixed);

    float getItemDropChance();

    void setItemDropChance(float chance);
}
