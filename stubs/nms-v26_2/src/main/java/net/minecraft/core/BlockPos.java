// Stand-in of the server's internals (v26_2).
package net.minecraft.core;

public class BlockPos {
    public BlockPos(int x, int y, int z) { }
    /**
     * Coordinates read 0 whatever the constructor got.
     */
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getZ() { return 0; }
    public BlockPos offset(int x, int y, int z) { return null; }
    public BlockPos above() { return null; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos set(int x, int y, int z) { return null; }
    }
}
