package io.lumine.mythic.core.players;

import java.util.UUID;

/**
 * Provides level data for players.
 */
public abstract class PlayerLevelProvider {

    /**
     * Requests a player's level.
     *
     * @param uuid UUID
     * @return Level
     */
    public abstract long getPlayerLevel(UUID uuid);

    /**
     * Requests a player's level of the given type.
     *
     * @param uuid UUID
     * @param mod  String
     * @return Level
     */
    public abstract long getPlayerLevel(UUID uuid, String mod);

}
