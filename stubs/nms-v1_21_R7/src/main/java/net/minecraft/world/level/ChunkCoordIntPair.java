// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level;

public class ChunkCoordIntPair {
    public final int h;
    {
        h = 0;
    }
    public final int i;
    {
        i = 0;
    }
}
