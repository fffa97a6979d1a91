package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractItemStack;

/**
 * A drop that produces an item stack.
 */
public interface IItemDrop extends IDrop {

    /**
     * Builds a stack for the rolled amount, which arrives as a double.
     */
    AbstractItemStack getDrop(DropMetadata metadata, double amount);
}
