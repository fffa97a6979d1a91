// Stand-in for BossShopPro's API: org.black_ixx.bossshop.core.BSBuy, one buyable entry of a shop.
package org.black_ixx.bossshop.core;

public class BSBuy {

    private final String name;

    public BSBuy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
