// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level;

import java.util.Map;
import net.minecraft.world.entity.MobCategory;

public class NaturalSpawner {
    public static class SpawnState {
        public int getSpawnableChunkCount() { return 0; }
        public Map<MobCategory, Integer> getMobCategoryCounts() { return null; }
    }
}
