// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.server.level;

public class ChunkMapDistance {
    public int a() {
        return 0;
    }
}
