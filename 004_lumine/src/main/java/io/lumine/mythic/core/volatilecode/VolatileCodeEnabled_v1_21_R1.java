package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.volatilecode.v1_21_R1.VolatileBlockHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R1.VolatilePacketHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R1.VolatileSpawningHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R1.VolatileWorldHandlerImpl;

/**
 * The handler for servers on v1_21_R1 (MythicBukkit loads it by this name). The block, packet
 * and spawning handlers work on the server's internals; the kinds this version has no
 * implementation of are the disabled ones, which use the Bukkit API.
 * The world handler hands on the version's packet-entity renderers.
 */
public class VolatileCodeEnabled_v1_21_R1 extends VolatileCodeDisabled {

    /**
     * Fields are set in declaration order while this object is still being built. Each handler's
     * constructor sees the fields below it as null.
     */
    private final VolatileBlockHandler blockHandler = new VolatileBlockHandlerImpl(this);
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);
    private final VolatileSpawningHandler spawningHandler = new VolatileSpawningHandlerImpl(this);
    /**
     * Built last, so it is the only handler that sees all the others set.
     */
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerImpl(this);

    /**
     * Overrides the disabled default. The instance built at construction is returned on every
     * call.
     */
    @Override
    public VolatileBlockHandler getBlockHandler() {
        return blockHandler;
    }

    /**
     * Overrides the disabled default. The instance built at construction is returned on every
     * call.
     */
    @Override
    public VolatilePacketHandler getPacketHandler() {
        return packetHandler;
    }

    /**
     * Overrides the disabled default. The instance built at construction is returned on every
     * call.
     */
    @Override
    public VolatileSpawningHandler getSpawningHandler() {
        return spawningHandler;
    }

    @Override
    public VolatileWorldHandler getWorldHandler() {
        return worldHandler;
    }
}
