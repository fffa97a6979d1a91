package io.lumine.mythic.api.drops;

import io.lumine.mythic.core.drops.LootBag;

/**
 * A drop that stands for several drops, rolled when the loot is generated.
 */
public interface IMultiDrop extends IDrop {

    /**
     * Called while loot is generated; the contained drops are rolled here.
     */
    LootBag get(DropMetadata metadata);
}
