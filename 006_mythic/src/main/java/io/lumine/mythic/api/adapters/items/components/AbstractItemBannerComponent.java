/*
 * Reads a banner's color and its raw layer lines from an item's config and, when applied, passes
 * itself and the drop metadata to the item stack adapter. Two static helpers support the layer
 * lines: one turns a single line into a dye color and pattern id, and the other lower-cases
 * pattern ids so they can be compared.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.DyeColor;

import lombok.Data;

@Data
public class AbstractItemBannerComponent implements AbstractItemComponent {
    private PlaceholderColor color;
    private Collection<String> bannerLayers;

    public AbstractItemBannerComponent(MythicItem item, MythicConfig config) {
        // Color falls back to null when unset; BannerLayers lines are stored as raw strings and
        // are not parsed here.
        this.color = config.getPlaceholderColor("Color", null);
        this.bannerLayers = config.getStringList("BannerLayers");
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyBannerComponent(dropMetadata, this);
    }

    /** One 'COLOR PATTERN' line of BannerLayers. */
    public record BannerPatternEntry(DyeColor color, String patternId) {}

    /**
     * Splits the trimmed line on runs of whitespace, so "  red   stripe_top " gives RED and
     * stripe_top; a null line, a line with any word count but two, or an unknown color name gives
     * empty instead of throwing.
     */
    public static Optional<BannerPatternEntry> parsePatternEntry(String line) {
        if (line == null) return Optional.empty();
        String[] split = line.trim().split("\\s+");
        if (split.length != 2) return Optional.empty();
        try {
            return Optional.of(new BannerPatternEntry(DyeColor.valueOf(split[0].toUpperCase(Locale.ROOT)), split[1]));
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }

    /**
     * Uses the root locale, so " Stripe_Top" becomes "stripe_top" whatever the system locale is.
     */
    public static String normalizePatternId(String patternId) {
        return patternId.trim().toLowerCase(Locale.ROOT);
    }
}
