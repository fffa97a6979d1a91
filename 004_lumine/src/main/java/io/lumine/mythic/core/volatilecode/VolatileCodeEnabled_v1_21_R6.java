package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileBlockHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileCompatibilityHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatilePacketHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileSpawningHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileWorldHandlerImpl;

/**
 * The handler for servers on v1_21_R6, which MythicBukkit loads by this class name: the block,
 * compatibility, packet, spawning and world handlers work on this version's internals;
 * the AI, entity and item handlers, which this version does not hold, are the disabled ones.
 */
public class VolatileCodeEnabled_v1_21_R6 extends VolatileCodeDisabled {

    /**
     * Each handler is built once per instance, with this class passed in as its owner; the getters
     * below always return that same object.
     */
    private final VolatileBlockHandler blockHandler = new VolatileBlockHandlerImpl(this);
    private final VolatileCompatibilityHandler compatibilityHandler = new VolatileCompatibilityHandlerImpl(this);
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerImpl(this);
    private final VolatileSpawningHandler spawningHandler = new VolatileSpawningHandlerImpl(this);
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerImpl(this);

    /**
     * Overrides the inherited disabled handler, so calls of this kind reach this version's
     * implementation.
     */
    @Override
    public VolatileBlockHandler getBlockHandler() {
        return blockHandler;
    }

    @Override
    public VolatileCompatibilityHandler getCompatibilityHandler() {
        return compatibilityHandler;
    }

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
