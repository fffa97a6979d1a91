// Stand-in for the server API (org.bukkit.block.data.BlockData): the state of a block, here only its
// material.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {

    Material getMaterial();

    String getAsString();

    boolean matches(BlockData data);

    BlockData clone();

    default boolean isOccluding() {
        return getMaterial().isOccluding();
    }

    default Material getPlacementMaterial() {
        return getMaterial();
    }

    default org.bukkit.block.BlockType getBlockType() {
        return getMaterial().asBlockType();
    }
}
