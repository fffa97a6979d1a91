// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.server.level;

import net.minecraft.world.level.SpawnerCreature;

public class ChunkProviderServer {
    public PlayerChunkMap a;
    public SpawnerCreature.d n() { return null; }
}
