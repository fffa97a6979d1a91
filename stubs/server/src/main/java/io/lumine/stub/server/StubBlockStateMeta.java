// Stand-in for the server API (BlockStateMeta): the block state an item places, kept apart from any world, kept in the meta's extra data.
package io.lumine.stub.server;

import java.util.Map;

import org.bukkit.inventory.meta.BlockStateMeta;

public class StubBlockStateMeta extends StubItemMeta implements BlockStateMeta {

    private final org.bukkit.Material material;

    public StubBlockStateMeta(org.bukkit.Material material) {
        this.material = material;
    }

    public StubBlockStateMeta(StubItemMeta meta, org.bukkit.Material material) {
        super(meta);
        this.material = material;
    }

    @Override
    public boolean hasBlockState() {
        return extra.containsKey("blockState");
    }

    @Override
    public org.bukkit.block.BlockState getBlockState() {
        org.bukkit.block.BlockState state = extra("blockState");
        if (state == null) {
            state = StubTileState.detached(material);
            extra.put("blockState", state);
        }
        return state;
    }

    @Override
    public void setBlockState(org.bukkit.block.BlockState blockState) {
        extra("blockState", blockState);
    }

    @Override
    public StubBlockStateMeta clone() {
        return (StubBlockStateMeta) super.clone();
    }
}
