/*
 * Each override returns a new version-specific virtual renderer bound to the given wrapper, and
 * the handler keeps no state of its own. Renderer factories not overridden here, such as the
 * falling-block and item ones, are inherited unchanged from the disabled handler.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.core.volatilecode.disabled.VolatileWorldHandlerDisabled;
import io.lumine.mythic.core.volatilecode.v1_20_R2.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_20_R2.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_20_R2.virtual.VirtualTextDisplay;

/**
 * The world handler of this server version: it creates the packet-entity renderers the version
 * holds; everything else answers as the disabled handler.
 */
public class VolatileWorldHandlerImpl extends VolatileWorldHandlerDisabled {

    /**
     * The code handler argument is accepted but not stored.
     */
    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
    }

    /**
     * A new renderer is built on every call, so two calls for one wrapper give two separate
     * renderers.
     */
    @Override
    public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
        return new VirtualArmorStand(wrapper);
    }

    @Override
    public PacketItemDisplay.PacketItemDisplayEntityRenderer createVirtualDisplayItemEntityRenderer(PacketItemDisplay wrapper) {
        return new VirtualDisplayItem(wrapper);
    }

    @Override
    public PacketTextDisplay.PacketTextDisplayEntityRenderer createVirtualTextDisplayEntityRenderer(PacketTextDisplay wrapper) {
        return new VirtualTextDisplay(wrapper);
    }
}
