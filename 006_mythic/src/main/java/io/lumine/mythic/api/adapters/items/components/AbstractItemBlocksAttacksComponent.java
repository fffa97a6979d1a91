/*
 * Marker component with no settings of its own: applying it only hands it, with the drop metadata,
 * to the item stack adapter's blocks-attacks handler.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemBlocksAttacksComponent implements AbstractItemComponent {
    /**
     * The item argument is not read and nothing is stored.
     */
    public AbstractItemBlocksAttacksComponent(MythicItem mythicItem) {
    }
    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyBlocksAttacksComponent(dropMetadata, this);
    }
}
