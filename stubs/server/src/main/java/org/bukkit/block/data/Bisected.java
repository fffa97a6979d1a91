// Stand-in for the server API (org.bukkit.block.data.Bisected): block data with a top and a bottom half.
package org.bukkit.block.data;

public interface Bisected extends BlockData {

    Half getHalf();

    void setHalf(Half half);

    enum Half {
        TOP,
        BOTTOM
    }
}
