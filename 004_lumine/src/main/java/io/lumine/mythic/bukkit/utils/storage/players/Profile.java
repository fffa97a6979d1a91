package io.lumine.mythic.bukkit.utils.storage.players;

import java.util.UUID;

/**
 * Stored data of one player, keyed by the player's UUID.
 */
public interface Profile {

    /**
     * The player UUID this profile belongs to.
     */
    UUID getUniqueId();
}
