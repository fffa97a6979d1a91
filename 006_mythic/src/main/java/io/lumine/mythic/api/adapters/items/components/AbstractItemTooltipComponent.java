/*
 * Reads an optional tooltip style name from the item config, stores it lowercased, and hands
 * itself to the stack adapter on apply.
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

    /**
     * Stays null when TooltipStyle is unset. Otherwise it holds the lowercased name, e.g. "Fancy"
     * becomes "fancy".
     */
    private String tooltipStyle;

    public AbstractItemTooltipComponent(MythicItem item, MythicConfig config) {
        this.tooltipStyle = config.getString("TooltipStyle", null);

        // Lowercase the tooltip style name
        if (this.tooltipStyle != null) {
            this.tooltipStyle = this.tooltipStyle.toLowerCase();
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyTooltipComponent(this);
    }
}
