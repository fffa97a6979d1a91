// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EnumCreatureType;

public class PlayerChunkMap {
    public final Int2ObjectMap<PlayerChunkMap.EntityTracker> G = null;
    public ChunkMapDistance i() {
        return null;
    }
    public void updatePlayerMobTypeMap(Entity arg0) {
    }
    public void updateFailurePlayerMobTypeMap(int arg0, int arg1, EnumCreatureType arg2) {
    }

    public static class EntityTracker {
    }
}
