package io.lumine.mythic.api.volatilecode.handlers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.spawning.MythicSpawnState;

/**
 * Version-specific data used by spawning logic.
 */
public interface VolatileSpawningHandler {

    MythicSpawnState getSpawnState(AbstractWorld world);

    /**
     * @param world world of spawn
     * @return spawn range in chunks
     */
    byte getSpawnRange(AbstractWorld world);

    /**
     * @param abstractEntity input
     * @return number of mobs near the entity
     */
    default int getMobCountNear(AbstractEntity abstractEntity) {
        // Returns 0 by default, so a spawn cap based on this count is never reached unless
        // overridden.
        return 0;
    }

    /**
     * Does nothing by default, leaving the entity out of any spawn-cap count.
     */
    default void trackForSpawnCap(AbstractEntity abstractEntity) {
    }
}
