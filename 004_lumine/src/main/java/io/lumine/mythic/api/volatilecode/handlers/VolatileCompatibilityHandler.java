package io.lumine.mythic.api.volatilecode.handlers;

import java.util.Collections;
import java.util.Set;

import org.bukkit.DyeColor;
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

    default void setCatVariant(Cat cat, String key) {
    }

    default void setCowVariant(Cow cow, String key) {
    }

    default void setWolfVariant(Wolf wolf, String key) {
    }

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
