// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.server.level;

public class ChunkMapDistance {
    public int b() { return 0; }
}
