// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EnumCreatureType;

/**
 * Null map; j() gives null; every void method does nothing.
 */
public class PlayerChunkMap {
    public Map<Integer, EntityTracker> L;

    public ChunkMapDistance j() {
        return null;
    }

    public void updatePlayerMobTypeMap(Entity entity) {
    }

    public void updateFailurePlayerMobTypeMap(int chunkX, int chunkZ, EnumCreatureType category) {
    }

    public class EntityTracker {
        public void a(Packet<?> packet) {
        }

        public void b(Packet<?> packet) {
        }
    }
}
