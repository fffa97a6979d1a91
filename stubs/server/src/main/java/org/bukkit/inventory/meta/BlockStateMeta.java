// Stand-in for the server API (org.bukkit.inventory.meta.BlockStateMeta): the block state an item places.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {

    boolean hasBlockState();

    BlockState getBlockState();

    void setBlockState(BlockState blockState);

    @Override
    BlockStateMeta clone();
}
