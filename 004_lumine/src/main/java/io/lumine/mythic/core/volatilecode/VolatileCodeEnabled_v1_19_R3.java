package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.volatilecode.v1_19_R3.VolatilePacketHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_19_R3.VolatileWorldHandlerImpl;

/**
 * The handler for servers on v1_19_R3 (MythicBukkit loads it by this name): the packet handler
 * works on the server's internals; the kinds this version has no implementation of are the
 * disabled ones.
 * The world handler hands on the version's packet-entity renderers.
 */
public class VolatileCodeEnabled_v1_19_R3 extends VolatileCodeDisabled {

    /**
     * Field order matters: this handler is built while worldHandler is still null, so its
     * constructor must not reach for it.
     */
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);
    /**
     * Built after packetHandler, so that field is set by now.
     */
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerImpl(this);

    /**
     * Overrides the disabled default. The instance built at construction is always returned.
     */
    @Override
    public VolatilePacketHandler getPacketHandler() {
        return packetHandler;
    }

    @Override
    public VolatileWorldHandler getWorldHandler() {
        return worldHandler;
    }
}
