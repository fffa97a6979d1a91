// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.server.level;

import net.minecraft.world.level.SpawnerCreature;

public class ChunkProviderServer {
    public PlayerChunkMap a;

    public SpawnerCreature.d o() {
        return null;
    }
}
