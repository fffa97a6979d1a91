package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.volatilecode.v26_1.VolatilePacketHandlerImpl;
import io.lumine.mythic.core.volatilecode.v26_1.VolatileSpawningHandlerImpl;
import io.lumine.mythic.core.volatilecode.v26_1.VolatileWorldHandlerImpl;

/**
 * The handler for servers on v26_1 (MythicBukkit loads it by this name): the packet, spawning and
 * world handlers work on the server's internals; the kinds this version has no implementation of
 * are the disabled ones.
 */
public class VolatileCodeEnabled_v26_1 extends VolatileCodeDisabled {

    /**
     * Built once per instance with this class passed in; each getter returns the same object on
     * every call.
     */
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);
    private final VolatileSpawningHandler spawningHandler = new VolatileSpawningHandlerImpl(this);
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerImpl(this);

    /**
     * The kinds not overridden here fall back to the inherited handlers.
     */
    @Override
    public VolatilePacketHandler getPacketHandler() {
        return packetHandler;
    }

    @Override
    public VolatileSpawningHandler getSpawningHandler() {
        return spawningHandler;
    }

    @Override
    public VolatileWorldHandler getWorldHandler() {
        return worldHandler;
    }
}
