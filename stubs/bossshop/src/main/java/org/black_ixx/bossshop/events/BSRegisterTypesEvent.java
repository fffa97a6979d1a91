// Stand-in for BossShopPro's API: org.black_ixx.bossshop.events.BSRegisterTypesEvent, fired when BossShop loads
// its types, so that add-ons register their reward types and item parts.
package org.black_ixx.bossshop.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BSRegisterTypesEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
