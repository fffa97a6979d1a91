package io.lumine.mythic.api.holograms;

import io.lumine.mythic.api.adapters.AbstractLocation;

/**
 * A hologram shown by a hologram provider; close() removes it.
 */
public interface IHologram extends AutoCloseable {

    void teleport(AbstractLocation location);

    void setText(String text);

    /**
     * One line per element, each after the prefix (when it is not null).
     */
    void setText(String[] lines, String linePrefix);

    /**
     * Providers that cannot tell keep this default, so such a hologram always reads as open.
     */
    default boolean isClosed() {
        return false;
    }
}
