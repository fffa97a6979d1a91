// Stand-in for the server API (org.bukkit.inventory.ItemFactory): makes and compares ItemMeta.
package org.bukkit.inventory;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {

    ItemMeta getItemMeta(Material material);

    boolean isApplicable(ItemMeta meta, ItemStack stack);

    boolean isApplicable(ItemMeta meta, Material material);

    boolean equals(ItemMeta meta1, ItemMeta meta2);

    ItemMeta asMetaFor(ItemMeta meta, ItemStack stack);

    ItemMeta asMetaFor(ItemMeta meta, Material material);

    Color getDefaultLeatherColor();
}
