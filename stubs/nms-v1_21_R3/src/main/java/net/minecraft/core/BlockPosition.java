// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.core;

/**
 * Getters give zero and builders null, unlike the server.
 */
public class BlockPosition {
    public int u() { return 0; }
    public int v() { return 0; }
    public int w() { return 0; }
    public BlockPosition b(int x, int y, int z) { return null; }
    public BlockPosition d() { return null; }

    public static class MutableBlockPosition extends BlockPosition {
        public MutableBlockPosition d(int x, int y, int z) { return null; }
    }
}
