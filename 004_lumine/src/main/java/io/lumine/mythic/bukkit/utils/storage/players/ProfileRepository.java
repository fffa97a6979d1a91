package io.lumine.mythic.bukkit.utils.storage.players;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Profiles of the players online, and lookups of stored profiles of any player.
 */
public interface ProfileRepository<P extends Profile> {

    /**
     * The loaded profile of an online player, or null.
     */
    P getProfile(Player player);

    /**
     * Unlike the Player form, a missing profile is an empty Optional, not null.
     */
    Optional<P> getProfile(UUID uniqueId);

    Optional<P> getProfile(String name);

    Collection<P> getKnownProfiles();

    /**
     * Finishes later through a promise, unlike the getProfile forms, which return at once.
     */
    Promise<Optional<P>> lookupProfile(UUID uniqueId, int subProfile);

    Promise<Optional<P>> lookupProfile(String name, int subProfile);

    Collection<P> getAvailableProfiles(UUID uniqueId);

    Collection<P> getAvailableProfiles(String name);

    void saveAll();
}
