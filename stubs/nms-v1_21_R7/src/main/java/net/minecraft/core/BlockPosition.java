// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.core;

public class BlockPosition {
    /**
     * Coordinates are ignored in this stub; the server's position keeps them.
     */
    public BlockPosition(int arg0, int arg1, int arg2) {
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
    public BlockPosition b(int arg0, int arg1, int arg2) {
        return null;
    }
    public BlockPosition b(int arg0) {
        return null;
    }
    public BlockPosition d() {
        return null;
    }

    public static class MutableBlockPosition extends BlockPosition {
        public MutableBlockPosition() {
            super(0, 0, 0);
        }
        public BlockPosition.MutableBlockPosition d(int arg0, int arg1, int arg2) {
            return null;
        }
    }
}
