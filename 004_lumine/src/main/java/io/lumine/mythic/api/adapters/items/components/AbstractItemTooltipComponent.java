/*
 * Reads an optional TooltipStyle string from the item config, stores it lower-cased, and passes
 * the component to the item stack on apply.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemTooltipComponent implements AbstractItemComponent {

    public static final String KEY_TOOLTIP_STYLE = "TooltipStyle";

    private String tooltipStyle;

    public AbstractItemTooltipComponent(MythicItem mythicItem, MythicConfig config) {
        // The null default leaves the field null when the key is absent. A set value is
        // lower-cased, so "Fancy" is stored as "fancy".
        this.tooltipStyle = config.getString(KEY_TOOLTIP_STYLE, null);
        if (tooltipStyle != null) {
            tooltipStyle = tooltipStyle.toLowerCase();
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyTooltipComponent(this);
    }
}
