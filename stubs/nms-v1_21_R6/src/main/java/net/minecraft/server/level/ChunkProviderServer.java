// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.server.level;

import net.minecraft.world.level.SpawnerCreature;

public class ChunkProviderServer {
    public final PlayerChunkMap a = null;
    public SpawnerCreature.d p() {
        return null;
    }
}
