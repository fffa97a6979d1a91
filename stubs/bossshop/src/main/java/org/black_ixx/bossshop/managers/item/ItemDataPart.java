// Stand-in for BossShopPro's API: org.black_ixx.bossshop.managers.item.ItemDataPart, a part of a shop item's
// description ("name:value") that changes the item; parts apply in the order of their priority.
package org.black_ixx.bossshop.managers.item;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.black_ixx.bossshop.core.BSBuy;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class ItemDataPart {

    public static final int PRIORITY_MOST_EARLY = 0;
    public static final int PRIORITY_EARLY = 20;
    public static final int PRIORITY_NORMAL = 50;
    public static final int PRIORITY_LATE = 80;

    private static final Map<String, ItemDataPart> parts = new ConcurrentHashMap<>();

    private String[] names;

    public String[] getNames() {
        if (names == null) {
            names = createNames();
        }
        return names;
    }

    // Registered under each of its names, in lower case; a later part takes a name over.
    public void register() {
        for (String name : getNames()) {
            parts.put(name.toLowerCase(Locale.ROOT), this);
        }
    }

    public static ItemDataPart detectTypeSpecial(String name) {
        return name == null ? null : parts.get(name.toLowerCase(Locale.ROOT));
    }

    public abstract String[] createNames();

    public abstract int getPriority();

    public abstract boolean removeSpaces();

    public abstract ItemStack transform(ItemStack item, String usedName, String argument);

    public abstract List<String> read(ItemStack item, List<String> output);

    public abstract boolean isSimilar(ItemStack shopItem, ItemStack playerItem, BSBuy buy, Player p);
}
