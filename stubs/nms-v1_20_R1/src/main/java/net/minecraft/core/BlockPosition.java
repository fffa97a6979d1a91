// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.core;

/**
 * Coordinates read 0 and offsets give null.
 */
public class BlockPosition {
    public int u() { return 0; }
    public int v() { return 0; }
    public int w() { return 0; }
    public BlockPosition c() { return null; }
    public BlockPosition b(int distance) { return null; }
    public BlockPosition b(int x, int y, int z) { return null; }
}
