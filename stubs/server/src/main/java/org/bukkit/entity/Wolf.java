// Stand-in for the server API (org.bukkit.entity.Wolf): a wolf.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.DyeColor;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Wolf extends Tameable, Sittable {

    boolean isAngry();

    void setAngry(boolean angry);

    DyeColor getCollarColor();

    void setCollarColor(DyeColor color);

    Variant getVariant();

    enum Variant implements Keyed {
        PALE,
        SPOTTED,
        SNOWY,
        BLACK,
        ASHEN,
        RUSTY,
        WOODS,
        CHESTNUT,
        STRIPED;

        private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
