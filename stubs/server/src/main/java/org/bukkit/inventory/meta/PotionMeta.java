// Stand-in for the server API (org.bukkit.inventory.meta.PotionMeta): a potion's colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface PotionMeta extends ItemMeta {

    boolean hasColor();

    Color getColor();

    void setColor(Color color);

    boolean clearCustomEffects();

    @Override
    PotionMeta clone();
}
