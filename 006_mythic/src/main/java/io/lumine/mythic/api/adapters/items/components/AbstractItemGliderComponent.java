/*
 * Marks an item as a glider: the component holds no settings, and apply passes it with the drop
 * metadata to the item stack, which writes the glider property itself.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Component to make an item a glider.
 */
@EqualsAndHashCode
@ToString
public class AbstractItemGliderComponent implements AbstractItemComponent {

    public AbstractItemGliderComponent(MythicItem mythicItem) { }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        // The item stack decides how the glider property is written; this component only forwards
        // itself.
        itemStack.applyGliderComponent(dropMetadata, this);
    }
}
