// Stand-in for the server API (org.bukkit.entity.Pig): a pig.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Pig extends Steerable, Vehicle {

    Variant getVariant();

    void setVariant(Variant variant);

    /**
     * An enum here; the server API makes Variant a registry-backed interface.
     */
    enum Variant implements Keyed {
        TEMPERATE,
        WARM,
        COLD;

        private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
