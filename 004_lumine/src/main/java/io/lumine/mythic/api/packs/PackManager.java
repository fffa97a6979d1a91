package io.lumine.mythic.api.packs;

import java.util.Collection;
import java.util.Optional;

/**
 * Holds the loaded content packs.
 */
public interface PackManager {

    /**
     * Empty when no pack has that key.
     */
    Optional<Pack> getPack(String key);

    Collection<Pack> getPacks();
}
