package io.lumine.mythic.api.volatilecode.handlers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.DyeColor;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Banner;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.meta.BannerMeta;

/**
 * Calls whose API differs between server versions (entity variants, legacy banner patterns).
 * Every method does nothing, or returns no values, by default.
 */
public interface VolatileCompatibilityHandler {

    /**
     * The names a variant answers to: its own name, its namespaced key and the key alone.
     */
    static Set<String> variantValues(String name, NamespacedKey key) {
        // A linked set keeps the name first and folds duplicates: name "black" with key
        // minecraft:black gives "black" and "minecraft:black".
        Set<String> values = new LinkedHashSet<>();
        values.add(name);
        // A null key leaves only the name.
        if (key != null) {
            values.add(key.toString());
            values.add(key.getKey());
        }
        return values;
    }

    /**
     * A configured registry key in the form the server's key parser takes: trimmed, lower case.
     */
    static String normalizeRegistryKey(String key) {
        // Null stays null; " Minecraft:Ocean " becomes "minecraft:ocean".
        return key == null ? null : key.trim().toLowerCase(Locale.ROOT);
    }

    default void setCatVariant(Cat cat, String key) {
    }

    default void setCowVariant(Cow cow, String key) {
    }

    default void setWolfVariant(Wolf wolf, String key) {
    }

    /**
     * Empty by default, so no configured variant name can match.
     */
    default Set<String> getChickenVariantValues(Chicken chicken) {
        return Collections.emptySet();
    }

    default Set<String> getCowVariantValues(Cow cow) {
        return Collections.emptySet();
    }

    default Set<String> getPigVariantValues(Pig pig) {
        return Collections.emptySet();
    }

    default Set<String> getWolfVariantValues(Wolf wolf) {
        return Collections.emptySet();
    }

    default void setCubeMobSize(Entity entity, int size) {
    }

    default void setSulfurCubeArchetype(Entity entity, String key) {
    }

    default void setLegacyBannerPattern(Banner banner, DyeColor color, String pattern) {
    }

    default void setLegacyBannerPattern(BannerMeta bannerMeta, DyeColor color, String pattern) {
    }
}
