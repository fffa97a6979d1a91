// Stand-in for the server API (BlockDisplay): a block display.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;

public class StubBlockDisplay extends StubDisplay implements BlockDisplay {

    private BlockData block = Material.AIR.createBlockData();

    public StubBlockDisplay(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public BlockData getBlock() {
        return block;
    }

    @Override
    public void setBlock(BlockData block) {
        this.block = block;
    }
}
