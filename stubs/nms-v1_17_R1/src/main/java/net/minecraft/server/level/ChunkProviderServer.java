// Stand-in of the server's internals (v1_17_R1).
package net.minecraft.server.level;

import net.minecraft.world.level.SpawnerCreature;

public class ChunkProviderServer {
    public SpawnerCreature.d k() {
        return null;
    }
}
