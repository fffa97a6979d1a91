// Stand-in of the server's internals (v26_1).
package net.minecraft.server.level;

import java.util.Map;
import java.util.Set;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;

/**
 * Fields start null and both update methods do nothing here.
 */
public class ChunkMap {
    public Map<Integer, TrackedEntity> entityMap;
    public DistanceManager getDistanceManager() { return null; }
    public void updatePlayerMobTypeMap(Entity entity) { }
    public void updateFailurePlayerMobTypeMap(int chunkX, int chunkZ, MobCategory category) { }

    public class TrackedEntity {
        public Set<ServerPlayerConnection> seenBy;
    }
}
