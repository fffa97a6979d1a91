/*
 * Takes a spawn snapshot of one world through the public server API. getSpawnState counts loaded
 * chunks and living entities per spawn category, then stores them with the monster limit in a
 * SpawnState. SpawnState hands categories out as WrappedMobCategory objects and expects one back
 * in getCurrentMobCount.
 */
package io.lumine.mythic.core.volatilecode.disabled;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobSpawnCategory;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Collection;
import java.util.Map;

import lombok.Data;

import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpawnCategory;

/**
 * Works out the spawn state through the server's API: the loaded chunks, the world's monster
 * limit, and its living entities counted by spawn category.
 */
public class VolatileSpawningHandlerDisabled implements VolatileSpawningHandler {

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        final World bukkitWorld = BukkitAdapter.adapt(world);
        final int chunkCount = bukkitWorld.getLoadedChunks().length;
        // With a limit of 70 and 578 loaded chunks, the returned maxMobCount is 70 * 578 / 289 =
        // 140; integer division drops any remainder.
        final int limit = bukkitWorld.getSpawnLimit(SpawnCategory.MONSTER);
        final Map<SpawnCategory, Integer> mobCount = Maps.newEnumMap(SpawnCategory.class);
        for (LivingEntity entity : bukkitWorld.getLivingEntities()) {
            // A category with no living entity never gets an entry, so it is absent rather than
            // zero.
            mobCount.merge(entity.getSpawnCategory(), 1, Integer::sum);
        }
        // The world's limit scaled by the loaded chunks over 289 (17 squared), as the server does.
        return new SpawnState(world, chunkCount, limit, limit * chunkCount / 289, mobCount);
    }

    /**
     * The server's default mob spawn range, 8 chunks.
     */
    @Override
    public byte getSpawnRange(AbstractWorld world) {
        // The world is not read, so every world gets the same range.
        return 8;
    }

    /**
     * Lombok builds the constructor from the final fields in declaration order, which is the order
     * in which getSpawnState passes its values.
     */
    @Data
    public static class SpawnState implements MythicSpawnState {
        private final AbstractWorld world;
        private final int spawnableChunkCount;
        private final int maxMobsPerPlayer;
        private final int maxMobCount;
        private final Map<SpawnCategory, Integer> mobCount;

        @Override
        public Collection<MobSpawnCategory> getCategories() {
            // Only categories with at least one entity appear, each in a new wrapper.
            Collection<MobSpawnCategory> cats = Lists.newArrayList();
            for (SpawnCategory category : mobCount.keySet()) {
                cats.add(new WrappedMobCategory(category));
            }
            return cats;
        }

        @Override
        public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
            Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
            for (Map.Entry<SpawnCategory, Integer> entry : mobCount.entrySet()) {
                map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
            }
            return map;
        }

        @Override
        public int getCurrentMobCount(MobSpawnCategory category) {
            // Any category not made by WrappedMobCategory throws ClassCastException; a category
            // without entities reads as 0.
            return mobCount.getOrDefault(((WrappedMobCategory) category).category, 0);
        }

        @Override
        public int getMonsterCount() {
            return mobCount.getOrDefault(SpawnCategory.MONSTER, 0);
        }
    }

    /**
     * getName returns the wrapped enum constant's name.
     */
    public static class WrappedMobCategory implements MobSpawnCategory {
        private final SpawnCategory category;

        public WrappedMobCategory(SpawnCategory category) {
            this.category = category;
        }

        @Override
        public String getName() {
            return category.name();
        }
    }
}
