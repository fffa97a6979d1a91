// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.core;

/**
 * Coordinates always read as zero here.
 */
public class BlockPos {

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public int getZ() {
        return 0;
    }

    public BlockPos c() {
        return null;
    }

    public BlockPos above(int distance) {
        return null;
    }
}
