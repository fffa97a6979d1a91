// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.core;

public class BlockPos {
    public BlockPos c() {
        return null;
    }

    public BlockPos above(int distance) {
        return null;
    }

    public int getX() {
        return 0;
    }

    public int getZ() {
        return 0;
    }
}
