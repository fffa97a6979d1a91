// Stand-in for the server API (org.bukkit.block.data.Waterlogged): block data that may hold water.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {

    boolean isWaterlogged();

    void setWaterlogged(boolean waterlogged);
}
