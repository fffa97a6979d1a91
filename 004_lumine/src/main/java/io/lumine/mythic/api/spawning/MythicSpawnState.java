package io.lumine.mythic.api.spawning;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobSpawnCategory;

import java.util.Collection;
import java.util.Map;

/**
 * The server's natural spawning state of a world at one moment: spawnable chunks, the mob caps
 * and how many mobs of each category are counted.
 */
public interface MythicSpawnState {

    AbstractWorld getWorld();

    int getSpawnableChunkCount();

    /**
     * The per-player mob cap; servers without one have only the world's cap.
     */
    default int getMaxMobsPerPlayer() {
        // Falls back to the world's cap, so both methods give the same number unless an
        // implementation knows a per-player cap.
        return getMaxMobCount();
    }

    int getMaxMobCount();

    Collection<MobSpawnCategory> getCategories();

    Map<MobSpawnCategory, Integer> getCurrentMobCounts();

    int getCurrentMobCount(MobSpawnCategory category);

    int getMonsterCount();
}
