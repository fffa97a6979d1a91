package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractLocation;

/**
 * A drop that is placed at a location, such as a spawned mob.
 */
public interface ILocationDrop extends IDrop {

    /**
     * Placed at the target location; no player receives anything.
     */
    void drop(AbstractLocation target, DropMetadata metadata, double amount);
}
