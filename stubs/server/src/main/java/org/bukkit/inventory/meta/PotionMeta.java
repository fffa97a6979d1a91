// Stand-in for the server API (org.bukkit.inventory.meta.PotionMeta): a potion's colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface PotionMeta extends ItemMeta {

    boolean hasColor();

    Color getColor();

    void setColor(Color color);

    boolean clearCustomEffects();

    boolean hasCustomEffects();

    java.util.List<org.bukkit.potion.PotionEffect> getCustomEffects();

    boolean addCustomEffect(org.bukkit.potion.PotionEffect effect, boolean overwrite);

    boolean removeCustomEffect(org.bukkit.potion.PotionEffectType type);

    boolean hasCustomEffect(org.bukkit.potion.PotionEffectType type);

    @Override
    PotionMeta clone();
}
