package io.lumine.mythic.core.players.factions;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Optional;
import java.util.UUID;

/**
 * Tells which faction a player belongs to, so that mobs of a faction can treat players of the
 * same faction as allies. Another plugin may register its own provider with the player manager.
 */
public interface FactionProvider {

    boolean isInFaction(AbstractPlayer player, String faction);

    /**
     * Looks the player up by unique id, so no player object is needed.
     */
    Optional<String> getFaction(UUID player);
}
