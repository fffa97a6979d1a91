/*
 * Holds an armor trim's material and pattern as placeholder strings, built either from config or
 * from raw strings. On apply, the drop metadata is passed to the adapter along with this
 * component.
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

    private PlaceholderString trimMaterial;
    private PlaceholderString trimPattern;

    public AbstractItemTrimComponent(MythicItem mythicItem, MythicConfig config) {
        // The defaults are IRON and WILD when the keys are absent.
        this.trimMaterial = config.getPlaceholderString("Material", "IRON");
        this.trimPattern = config.getPlaceholderString("Pattern", "WILD");
    }

    /**
     * Builds the component directly from given strings, without reading any config.
     */
    public AbstractItemTrimComponent(MythicItem mythicItem, String trimMaterial, String trimPattern) {
        this.trimMaterial = PlaceholderString.of(trimMaterial);
        this.trimPattern = PlaceholderString.of(trimPattern);
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyTrimComponent(dropMetadata, this);
    }

}
