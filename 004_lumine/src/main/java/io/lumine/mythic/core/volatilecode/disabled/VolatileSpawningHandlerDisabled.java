package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;

/**
 * The server's spawn state needs its internals, so none is known; callers must check for null.
 */
public class VolatileSpawningHandlerDisabled implements VolatileSpawningHandler {

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        return null;
    }

    /**
     * The server's default mob spawn range, 8 chunks.
     */
    @Override
    public byte getSpawnRange(AbstractWorld world) {
        return 8;
    }
}
