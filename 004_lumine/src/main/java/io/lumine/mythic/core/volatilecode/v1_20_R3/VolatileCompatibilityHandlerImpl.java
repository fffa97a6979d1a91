/*
 * Applies banner patterns and cat variants given as plain string names by upper-casing each name
 * and resolving it with the matching Bukkit enum's valueOf. Names are therefore case-insensitive,
 * but an unknown name throws IllegalArgumentException and a null one throws NullPointerException.
 * Wolf variants are not applied on this version.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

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
	public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {
	}

	@Override
	public void setLegacyBannerPattern(BannerMeta bannerMeta, DyeColor color, String pattern) {
		// For example "creeper" becomes CREEPER before the lookup, and the new pattern is added
		// after any the meta already holds.
		PatternType patternType = PatternType.valueOf(pattern.toUpperCase());
		Pattern p = new Pattern(color, patternType);

		bannerMeta.addPattern(p);

	}

	@Override
	public void setLegacyBannerPattern(Banner bannerMeta, DyeColor color, String pattern) {
		// Same steps as the BannerMeta overload, applied to a banner block state instead of item
		// meta.
		PatternType patternType = PatternType.valueOf(pattern.toUpperCase());
		Pattern p = new Pattern(color, patternType);

		bannerMeta.addPattern(p);
	}

	@Override
	public void setCatVariant(Cat cat, String key) {
		cat.setCatType(Cat.Type.valueOf(key.toUpperCase()));
	}

	@Override
	public void setWolfVariant(Wolf wolf, String key) {
		// No-op on this version
	}
}
