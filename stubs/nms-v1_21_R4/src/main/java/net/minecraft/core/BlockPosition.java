// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.core;

public class BlockPosition {
    /**
     * In this stub, the constructor ignores x, y and z, unlike the game's, which keeps them.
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

    public BlockPosition b(int dx, int dy, int dz) {
        return null;
    }

    public BlockPosition d() {
        return null;
    }

    public static class MutableBlockPosition extends BlockPosition {
        public MutableBlockPosition() {

            super(0, 0, 0);
        }

        public MutableBlockPosition d(int x, int y, int z) {
            return null;
        }
    }
}
