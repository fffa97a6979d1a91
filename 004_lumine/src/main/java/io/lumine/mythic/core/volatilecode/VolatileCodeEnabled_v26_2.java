package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.core.volatilecode.v26_2.VolatileCompatibilityHandlerImpl;
import io.lumine.mythic.core.volatilecode.v26_2.VolatilePacketHandlerImpl;

/**
 * The handler for servers on v26_2 (MythicBukkit loads it by this name): the compatibility and
 * packet handlers work on the server's internals; the kinds this version has no implementation of
 * are the disabled ones.
 */
public class VolatileCodeEnabled_v26_2 extends VolatileCodeDisabled {

    /**
     * Built once per instance with this class passed in; each getter returns the same object every
     * call.
     */
    private final VolatileCompatibilityHandler compatibilityHandler = new VolatileCompatibilityHandlerImpl(this);
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);

    @Override
    public VolatileCompatibilityHandler getCompatibilityHandler() {
        return compatibilityHandler;
    }

    @Override
    public VolatilePacketHandler getPacketHandler() {
        return packetHandler;
    }
}
