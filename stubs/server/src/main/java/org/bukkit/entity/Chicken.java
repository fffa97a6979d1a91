// Stand-in for the server API (org.bukkit.entity.Chicken): a chicken.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Chicken extends Animals {

    Variant getVariant();

    void setVariant(Variant variant);

    boolean isChickenJockey();

    void setIsChickenJockey(boolean isChickenJockey);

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
