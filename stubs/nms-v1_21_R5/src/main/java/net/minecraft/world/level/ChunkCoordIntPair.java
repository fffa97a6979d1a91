// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level;

public class ChunkCoordIntPair {
    public int h;
    public int i;
}
