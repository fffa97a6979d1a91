package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatileAIHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatileCompatibilityHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatilePacketHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatileSpawningHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatileWorldHandlerImpl;

/**
 * The handler for servers on v1_21_R5 (MythicBukkit loads it by this name): the AI, compatibility,
 * packet and spawning handlers work on the server's internals; the kinds this version has no
 * implementation of are the disabled ones.
 * The world handler hands on the version's packet-entity renderers.
 */
public class VolatileCodeEnabled_v1_21_R5 extends VolatileCodeDisabled {

    /**
     * Fields are set in declaration order while this object is still being built. Each handler's
     * constructor sees the fields below it as null.
     */
    private final VolatileAIHandler aiHandler = new VolatileAIHandlerImpl(this);
    private final VolatileCompatibilityHandler compatibilityHandler = new VolatileCompatibilityHandlerImpl(this);
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);
    /**
     * The world handler is built before the spawning handler here, so spawningHandler is still
     * null during its construction.
     */
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerImpl(this);
    private final VolatileSpawningHandler spawningHandler = new VolatileSpawningHandlerImpl(this);

    /**
     * Overrides the disabled default. The instance built at construction is returned on every
     * call.
     */
    @Override
    public VolatileAIHandler getAIHandler() {
        return aiHandler;
    }

    /**
     * Overrides the disabled default. The instance built at construction is returned on every
     * call.
     */
    @Override
    public VolatileCompatibilityHandler getCompatibilityHandler() {
        return compatibilityHandler;
    }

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
