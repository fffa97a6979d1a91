// Stand-in for the server API (org.bukkit.entity.BlockDisplay): a display entity showing a block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {

    BlockData getBlock();

    void setBlock(BlockData block);
}
