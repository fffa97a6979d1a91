// Stand-in for the server API (org.bukkit.entity.FallingBlock): a falling block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface FallingBlock extends Entity {

    BlockData getBlockData();

    boolean getDropItem();

    void setDropItem(boolean drop);

    boolean canHurtEntities();

    void setHurtEntities(boolean hurtEntities);
}
