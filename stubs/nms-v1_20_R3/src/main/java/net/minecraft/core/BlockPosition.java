// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.core;

public class BlockPosition {
    /**
     * Ignores x, y and z, so the position holds nothing.
     */
    public BlockPosition(int x, int y, int z) {
    }

    public int u() {
        return 0;
    }

    public int v() {
        return 0;
    }

    public int w() {
        return 0;
    }

    public BlockPosition a(EnumDirection direction) {
        return null;
    }

    public BlockPosition b(int x, int y, int z) {
        return null;
    }

    public BlockPosition c() {
        return null;
    }
}
