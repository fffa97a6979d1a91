// Stand-in for the server API (BlockState): the type of a block when the snapshot was taken; update()
// writes it back.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StubBlockState implements BlockState {

    private final Block block;
    private final Material original;
    private Material type;

    public StubBlockState(Block block) {
        this.block = block;
        this.original = block.getType();
        this.type = original;
    }

    /** A state that belongs to no block, as an item's block state. */
    protected StubBlockState(Material type) {
        this.block = null;
        this.original = type;
        this.type = type;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public void setType(Material type) {
        this.type = type;
    }

    @Override
    public BlockData getBlockData() {
        return new StubBlockData(type);
    }

    @Override
    public void setBlockData(BlockData data) {
        this.type = data.getMaterial();
    }

    @Override
    public World getWorld() {
        return block == null ? null : block.getWorld();
    }

    @Override
    public int getX() {
        return block == null ? 0 : block.getX();
    }

    @Override
    public int getY() {
        return block == null ? 0 : block.getY();
    }

    @Override
    public int getZ() {
        return block == null ? 0 : block.getZ();
    }

    @Override
    public Location getLocation() {
        return block == null ? null : block.getLocation();
    }

    @Override
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        if (block == null) {
            return false;
        }
        if (!force && block.getType() != original) {
            return false;
        }
        block.setType(type);
        return true;
    }
}
