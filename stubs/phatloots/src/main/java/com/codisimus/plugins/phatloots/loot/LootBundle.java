// Stand-in for PhatLoots' API: com.codisimus.plugins.phatloots.loot.LootBundle, what one roll of a loot table gave.
package com.codisimus.plugins.phatloots.loot;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class LootBundle {

    private final List<ItemStack> itemList;
    private final int exp;
    private final double money;

    public LootBundle(List<ItemStack> itemList, int exp, double money) {
        this.itemList = itemList;
        this.exp = exp;
        this.money = money;
    }

    public List<ItemStack> getItemList() {
        return itemList;
    }

    public int getExp() {
        return exp;
    }

    public double getMoney() {
        return money;
    }
}
