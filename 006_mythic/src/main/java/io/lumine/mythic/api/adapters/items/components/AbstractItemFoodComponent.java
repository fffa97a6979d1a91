/*
 * Holds optional food settings for an item and, when applied, passes the component to the item
 * stack adapter without the drop metadata.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemFoodComponent implements AbstractItemComponent {
    /**
     * Each value stays null unless its key is set, so an unset key differs from an explicit zero
     * or false.
     */
    private Boolean canAlwaysEat = null;
    private Integer nutrition = null;
    private Float saturation = null;
    private Float eatSeconds = null;

    public AbstractItemFoodComponent(MythicItem mythicItem, MythicConfig config) {
        // The fallbacks passed to the getters matter only inside these isSet branches; an absent
        // key never turns into 0, 1.6 or false but leaves the field null.
        if (config.isSet("Nutrition")) {
            nutrition = config.getInt("Nutrition", 0);
        }
        if (config.isSet("Saturation")) {
            saturation = config.getFloat("Saturation", 0);
        }
        if (config.isSet("EatSeconds")) {
            eatSeconds = config.getFloat("EatSeconds", 1.6f);
        }
        if (config.isSet("CanAlwaysEat")) {
            canAlwaysEat = config.getBoolean("CanAlwaysEat", false);
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyFoodComponent(this);
    }
}
