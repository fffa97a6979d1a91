package io.lumine.mythic.bukkit.utils.storage.players;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

/**
 * Reads and writes profiles in some storage. Loads complete with an empty Optional when nothing is
 * stored for the key.
 */
public interface PlayerStorageAdapter<P extends Profile> {

    /**
     * subProfile is the sub-profile id, as in MultiProfile; the promise holds an empty Optional
     * when nothing is stored.
     */
    Promise<Optional<P>> load(UUID key, int subProfile);

    Promise<Optional<P>> loadByName(String key, int subProfile);

    Promise<Boolean> save(UUID key, P object);

    /**
     * Unlike save, this returns the result itself rather than a promise.
     */
    boolean saveSync(UUID key, P object);

    /**
     * Every stored profile of the player; an adapter that keeps one profile per player has none to
     * list.
     */
    default Collection<P> getAvailableProfiles(UUID key) {
        return Collections.emptyList();
    }

    /**
     * The same as the UUID form: an empty list unless an adapter overrides it.
     */
    default Collection<P> getAvailableProfiles(String name) {
        return Collections.emptyList();
    }
}
