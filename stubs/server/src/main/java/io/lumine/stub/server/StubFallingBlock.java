// Stand-in for the server API (FallingBlock): a falling block of some block data.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;

public class StubFallingBlock extends StubEntity implements FallingBlock {

    private BlockData blockData;
    private boolean dropItem = true;
    private boolean hurtEntities;

    public StubFallingBlock(StubServer server, Location location, BlockData blockData) {
        super(server, EntityType.FALLING_BLOCK, location);
        this.blockData = blockData;
    }

    @Override
    public BlockData getBlockData() {
        return blockData;
    }

    @Override
    public boolean getDropItem() {
        return dropItem;
    }

    @Override
    public void setDropItem(boolean drop) {
        this.dropItem = drop;
    }

    @Override
    public boolean canHurtEntities() {
        return hurtEntities;
    }

    @Override
    public void setHurtEntities(boolean hurtEntities) {
        this.hurtEntities = hurtEntities;
    }
}
