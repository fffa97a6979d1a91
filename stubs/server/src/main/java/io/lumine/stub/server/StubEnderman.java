// Stand-in for the server API (Enderman): an enderman.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;

public class StubEnderman extends StubMob implements Enderman {

    private BlockData carriedBlock;

    public StubEnderman(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public BlockData getCarriedBlock() {
        return carriedBlock;
    }

    @Override
    public void setCarriedBlock(BlockData blockData) {
        this.carriedBlock = blockData;
    }
}
