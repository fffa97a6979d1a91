/*
 * Applies banner patterns and cat variants by turning a text name into the matching Bukkit enum
 * constant, and ignores wolf variant requests. The handler passed to the constructor is not kept.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

import org.bukkit.DyeColor;
import org.bukkit.block.Banner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.meta.BannerMeta;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {

    public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {}

    @Override
    public void setLegacyBannerPattern(BannerMeta bannerMeta, DyeColor color, String pattern) {
        // The name is upper-cased before lookup, so a name in any case matches its constant; an
        // unknown name makes valueOf throw IllegalArgumentException before anything is added to
        // the meta.
        PatternType patternType = PatternType.valueOf(pattern.toUpperCase());
        Pattern p = new Pattern(color, patternType);
        bannerMeta.addPattern(p);
    }

    @Override
    public void setLegacyBannerPattern(Banner bannerMeta, DyeColor color, String pattern) {
        // Same lookup as the BannerMeta overload, but the pattern is added to a placed banner
        // block's state.
        PatternType patternType = PatternType.valueOf(pattern.toUpperCase());
        Pattern p = new Pattern(color, patternType);
        bannerMeta.addPattern(p);
    }

    @Override
    public void setCatVariant(Cat cat, String key) {
        // An unknown variant name throws IllegalArgumentException from valueOf, and the cat is
        // then left unchanged.
        cat.setCatType(Cat.Type.valueOf(key.toUpperCase()));
    }

    @Override
    public void setWolfVariant(Wolf wolf, String key) {
        // Not implemented in this version
    }
}
