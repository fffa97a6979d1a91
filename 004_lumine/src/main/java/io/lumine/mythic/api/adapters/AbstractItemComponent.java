package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

/**
 * The settings of one item component read from an item's config; apply puts them on the item
 * stack when the item is built.
 */
public interface AbstractItemComponent {

    /**
     * Writes this component onto itemStack when item is built.
     */
    void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack);

}
