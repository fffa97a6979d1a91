package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.volatilecode.v26_3.VolatileCompatibilityHandlerImpl;
import io.lumine.mythic.core.volatilecode.v26_3.VolatileWorldHandlerImpl;

/**
 * The handler for servers on v26_3 (MythicBukkit loads it by this name): the compatibility and
 * world handlers work on the server's internals; the kinds this version has no implementation of
 * are the disabled ones.
 */
public class VolatileCodeEnabled_v26_3 extends VolatileCodeDisabled {

    /**
     * Built once per instance with this class passed in; each getter returns the same object every
     * call.
     */
    private final VolatileCompatibilityHandler compatibilityHandler = new VolatileCompatibilityHandlerImpl(this);
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerImpl(this);

    @Override
    public VolatileCompatibilityHandler getCompatibilityHandler() {
        return compatibilityHandler;
    }

    @Override
    public VolatileWorldHandler getWorldHandler() {
        return worldHandler;
    }
}
