package io.lumine.mythic.api.mobs.entities;

/**
 * Why a Mythic mob was spawned. Names shared with the server's spawn reasons (NATURAL, SPAWNER,
 * COMMAND, CUSTOM, ...) are passed on to the server as they are.
 */
public enum SpawnReason {
    /**
     * Constants whose names the server shares are passed on by name, so renaming one changes what
     * the server receives.
     */
    NATURAL,
    SPAWNER,
    COMMAND,
    SUMMON,
    TOTEM,
    EGG,
    DROP,
    RANDOM_SPAWN,
    RAID,
    CUSTOM,
    OTHER
}
