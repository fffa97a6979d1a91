/*
 * Marks an item as repairable: the constructor takes the item and its config but reads no values,
 * and apply passes the component with the drop metadata to the item stack's repairable handler.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Component for the repairable property of an item.
 */
@EqualsAndHashCode
@ToString
public class AbstractItemRepairableComponent implements AbstractItemComponent {

    public AbstractItemRepairableComponent(MythicItem mythicItem, MythicConfig config) {

    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyRepairableComponent(dropMetadata, this);
    }
}
