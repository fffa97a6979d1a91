package io.lumine.mythic.core.spawning.random;

/**
 * Where a random spawn point lies: on the ground of a free block (LAND), in the air, in water
 * (SEA), in lava, or inside solid ground (GROUND).
 */
public enum SpawnPointType {
    /**
     * These names double as config values for PositionType(s), matched upper-cased, so renaming
     * one breaks existing files.
     */
    LAND,
    AIR,
    SEA,
    LAVA,
    GROUND
}
