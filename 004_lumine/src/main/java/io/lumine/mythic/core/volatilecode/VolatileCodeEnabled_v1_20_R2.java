package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.core.volatilecode.v1_20_R2.VolatilePacketHandlerImpl;

/**
 * The handler for servers on v1_20_R2 (MythicBukkit loads it by this name): the packet handler
 * works on the server's internals; the kinds this version has no implementation of are the
 * disabled ones.
 */
public class VolatileCodeEnabled_v1_20_R2 extends VolatileCodeDisabled {

    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);

    @Override
    public VolatilePacketHandler getPacketHandler() {
        return packetHandler;
    }
}
