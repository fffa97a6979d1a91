package io.lumine.mythic.api.mobs;

/**
 * A natural spawning category of the server (monster, creature, water creature, ...).
 */
public interface MobSpawnCategory {

    /**
     * The server's name for the category, such as monster.
     */
    String getName();
}
