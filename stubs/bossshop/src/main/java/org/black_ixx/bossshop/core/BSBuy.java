// Stand-in for BossShopPro's API: org.black_ixx.bossshop.core.BSBuy, one buyable entry of a shop, with its menu item.
package org.black_ixx.bossshop.core;

import org.bukkit.inventory.ItemStack;

public class BSBuy {

    private final String name;
    private final ItemStack item;

    public BSBuy(String name, ItemStack item) {
        this.name = name;
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public ItemStack getItem() {
        return item;
    }
}
