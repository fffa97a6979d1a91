// Stand-in for the server API (org.bukkit.entity.Enderman): an enderman.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface Enderman extends Monster {

    BlockData getCarriedBlock();

    void setCarriedBlock(BlockData blockData);
}
