// Stand-in for PhatLoots' API: com.codisimus.plugins.phatloots.PhatLoot, a loot table of items, experience and money;
// a roll gives all of it.
package com.codisimus.plugins.phatloots;

import com.codisimus.plugins.phatloots.loot.LootBundle;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class PhatLoot {

    private final String name;
    private final List<ItemStack> items;
    private final int exp;
    private final double money;

    public PhatLoot(String name, List<ItemStack> items, int exp, double money) {
        this.name = name;
        this.items = items;
        this.exp = exp;
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public LootBundle rollForLoot() {
        List<ItemStack> rolled = new ArrayList<>();
        for (ItemStack item : items) {
            rolled.add(item.clone());
        }
        return new LootBundle(rolled, exp, money);
    }
}
