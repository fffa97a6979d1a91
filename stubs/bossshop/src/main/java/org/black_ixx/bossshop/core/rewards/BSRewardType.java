// Stand-in for BossShopPro's API: org.black_ixx.bossshop.core.rewards.BSRewardType, a kind of reward that a shop
// entry gives, known by its names once registered.
package org.black_ixx.bossshop.core.rewards;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.black_ixx.bossshop.core.BSBuy;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public abstract class BSRewardType {

    private static final Map<String, BSRewardType> types = new ConcurrentHashMap<>();

    private String[] names;

    public String[] getNames() {
        if (names == null) {
            names = createNames();
        }
        return names;
    }

    // Registered under each of its names, in lower case; a later type takes a name over.
    public void register() {
        for (String name : getNames()) {
            types.put(name.toLowerCase(Locale.ROOT), this);
        }
    }

    public static BSRewardType detectType(String name) {
        return name == null ? null : types.get(name.toLowerCase(Locale.ROOT));
    }

    public abstract String[] createNames();

    public abstract Object createObject(Object o, boolean forceFinalState);

    public abstract boolean validityCheck(String itemName, Object o);

    public abstract void enableType();

    public abstract boolean canBuy(Player p, BSBuy buy, boolean messageIfNoSuccess, Object reward, ClickType clickType);

    public abstract void giveReward(Player p, BSBuy buy, Object reward, ClickType clickType);

    public abstract String getDisplayReward(Player p, BSBuy buy, Object reward, ClickType clickType);

    public abstract boolean mightNeedShopUpdate();
}
