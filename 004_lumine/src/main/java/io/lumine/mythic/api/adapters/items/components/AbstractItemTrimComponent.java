/*
 * Resolves an armor trim material and pattern as placeholder strings, from either the Trim section
 * or the Options.Trim section, falling back to IRON and WILD. A second constructor builds the
 * component from plain strings without any config. apply passes the drop metadata to the item
 * stack together with the component.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemTrimComponent implements AbstractItemComponent {

    public static final String SECTION_KEY = "Trim";

    public static final String SECTION_OPTIONS_KEY = "Options.Trim";
    public static final String KEY_MATERIAL = SECTION_KEY + ".Material";
    public static final String KEY_PATTERN = SECTION_KEY + ".Pattern";

    public static final String KEY_MATERIAL_OPTIONS = SECTION_OPTIONS_KEY + ".Material";
    public static final String KEY_PATTERN_OPTIONS = SECTION_OPTIONS_KEY + ".Pattern";

    public static final String KEY_TRIM = "Trim";
    public static final String KEY_TRIM_OPTIONS = "Options.Trim";

    private PlaceholderString trimMaterial;
    private PlaceholderString trimPattern;

    public AbstractItemTrimComponent(MythicItem mythicItem, MythicConfig config) {
        // Trim.Material wins over Options.Trim.Material, so when both keys are set the Trim value
        // is used. When neither is set, the material is IRON.
        if (config.isSet(KEY_MATERIAL)) {
            this.trimMaterial = config.getPlaceholderString(KEY_MATERIAL, "IRON");
        } else if (config.isSet(KEY_MATERIAL_OPTIONS)) {
            this.trimMaterial = config.getPlaceholderString(KEY_MATERIAL_OPTIONS, "IRON");
        } else {
            this.trimMaterial = PlaceholderString.of("IRON");
        }

        // The pattern uses the same precedence, Trim.Pattern then Options.Trim.Pattern, and is
        // WILD when neither key is set.
        if (config.isSet(KEY_PATTERN)) {
            this.trimPattern = config.getPlaceholderString(KEY_PATTERN, "WILD");
        } else if (config.isSet(KEY_PATTERN_OPTIONS)) {
            this.trimPattern = config.getPlaceholderString(KEY_PATTERN_OPTIONS, "WILD");
        } else {
            this.trimPattern = PlaceholderString.of("WILD");
        }
    }

    /**
     * Wraps the given strings directly, with no config lookup and no defaults.
     */
    public AbstractItemTrimComponent(MythicItem mythicItem, String trimMaterial, String trimPattern) {
        this.trimMaterial = PlaceholderString.of(trimMaterial);
        this.trimPattern = PlaceholderString.of(trimPattern);
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        // Unlike the tool and tooltip components, this one also forwards dropMetadata to the
        // stack.
        itemStack.applyTrimComponent(dropMetadata, this);
    }
}
