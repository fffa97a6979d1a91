// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EnumCreatureType;

/**
 * Tracker map K is never filled and the tracker's a and b do nothing, unlike the server, which
 * passes packets on to watching players.
 */
public class PlayerChunkMap {
    public Int2ObjectMap<EntityTracker> K;
    public ChunkMapDistance j() { return null; }
    public void updatePlayerMobTypeMap(Entity entity) { }
    public void updateFailurePlayerMobTypeMap(int chunkX, int chunkZ, EnumCreatureType type) { }

    public class EntityTracker {
        public void a(Packet<?> packet) { }
        public void b(Packet<?> packet) { }
    }
}
