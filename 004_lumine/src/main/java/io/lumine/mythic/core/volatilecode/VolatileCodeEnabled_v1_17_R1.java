package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.core.volatilecode.v1_17_R1.VolatileSpawningHandlerImpl;

/**
 * The handler for servers on v1_17_R1 (MythicBukkit loads it by this name): the spawning handler
 * works on the server's internals; the kinds this version has no implementation of are the
 * disabled ones.
 */
public class VolatileCodeEnabled_v1_17_R1 extends VolatileCodeDisabled {

    /**
     * Built during construction, after VolatileCodeDisabled's constructor has run. The one
     * instance serves every getter call.
     */
    private final VolatileSpawningHandler spawningHandler = new VolatileSpawningHandlerImpl(this);

    /**
     * Overrides the disabled default. The same instance is returned each time.
     */
    @Override
    public VolatileSpawningHandler getSpawningHandler() {
        return spawningHandler;
    }
}
