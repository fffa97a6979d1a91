/*
 * Reads per-world spawn statistics from the server and feeds entities into per-player spawn
 * tracking. getSpawnState goes from the adapted world to its server handle, reads the chunk count,
 * the spawn state and one category's Bukkit spawn limit, and derives a global cap. It wraps the
 * result in WrappedSpawnState, whose counts are keyed by WrappedMobCategory wrappers around the
 * server's creature category enum. getMobCountNear and trackForSpawnCap act on a single entity and
 * stop early when it is null or has no Bukkit form.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobSpawnCategory;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Collection;
import java.util.Map;

import lombok.Data;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumCreatureType;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.SpawnerCreature;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R3.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
    /**
     * Evaluates to 289; it is the divisor of the global cap in getSpawnState.
     */
    static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D);
    /**
     * Keyed by each category constant's name, upper-cased.
     */
    public Map<String, WrappedMobCategory> categories = Maps.newConcurrentMap();

    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        for (EnumCreatureType cat : EnumCreatureType.values()) {
            this.categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        int chunkCount = nmsWorld.l().a.j().b();
        SpawnerCreature.d spawnState = nmsWorld.l().n();
        int limit = 0;
        // Only this one category's limit is used. The limit stays 0 when its Bukkit category is
        // not valid for limits, which makes the cap 0.
        EnumCreatureType mobCategory = EnumCreatureType.a;
        SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(mobCategory);
        if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
            limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
        }
        
        // A null spawn state gives 0 spawnable chunks and an empty map, so the cap and every count
        // read 0.
        int spawnableChunkCount = spawnState == null ? 0 : spawnState.a();
        Object o = spawnState == null ? Maps.newConcurrentMap() : spawnState.b();

        // Integer math, multiplied before dividing: a limit of 70 with 100 chunks gives 7000 / 289
        // = 24 after truncation.
        int globalMobCap = limit * spawnableChunkCount / (MAGIC_NUMBER);

        // Positional mapping: chunkCount becomes spawnableChunkCount, limit becomes
        // maxMobsPerPlayer and the computed cap becomes maxMobCount. The unchecked cast takes the
        // state's map as keyed by creature category.
        return new WrappedSpawnState(world, chunkCount, limit, globalMobCap, (Map<EnumCreatureType, Integer>) o);
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // A spawn range of 8 returns 7.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
    }

    @Override
    public int getMobCountNear(AbstractEntity entity) {
        if (entity == null) {return 0;}
        Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) {return 0;}
        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if (nms.dM() instanceof WorldServer level) {
            // The ordinal of the entity's creature category selects the matching slot in each
            // player's per-category counter arrays.
            int idx = nms.ai().f().ordinal();
            int max = 0;
            for (EntityPlayer player : level.x()) {
                double dx = player.dr() - nms.dr();
                double dz = player.dx() - nms.dx();
                // 16384 is 128 squared, so this compares squared distance over the two coordinates
                // only, against 128.
                if ((dx * dx + dz * dz) <= 16384) {
                    if (idx < player.mobCounts.length && idx < player.mobBackoffCounts.length) {
                        // The result is the largest per-player sum, not a total: players with 3+1
                        // and 5+0 give 5.
                        int c = player.mobCounts[idx] + player.mobBackoffCounts[idx];
                        if (c > max) max = c;
                    }
                }
            }
            return max;
        }
        return 0;
    }

    @Override
    public void trackForSpawnCap(AbstractEntity entity) {
        if (entity == null) {return;}
        Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) {return;}
        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if (nms.dM() instanceof WorldServer level) {
            // The chunk map first takes the entity itself, then its chunk coordinates and creature
            // category for the failure map.
            PlayerChunkMap chunkMap = level.l().a;
            chunkMap.updatePlayerMobTypeMap(nms);
            ChunkCoordIntPair chunkPos = nms.do_();
            chunkMap.updateFailurePlayerMobTypeMap(chunkPos.e, chunkPos.f, nms.ai().f());
        }
    }

    @Data
    public static class WrappedSpawnState implements MythicSpawnState {
        private final AbstractWorld world;
        private final int spawnableChunkCount;
        private final int maxMobsPerPlayer;
        private final int maxMobCount;
        private final Map<EnumCreatureType, Integer> mobCount;

        @Override
        public Collection<MobSpawnCategory> getCategories() {
            Collection<MobSpawnCategory> cats = Lists.newArrayList();
            for (EnumCreatureType cat : this.mobCount.keySet()) {
                cats.add(new WrappedMobCategory(cat));
            }
            return cats;
        }

        @Override
        public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
            Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
            for (Map.Entry<EnumCreatureType, Integer> entry : this.mobCount.entrySet()) {
                map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
            }
            return map;
        }

        @Override
        public int getCurrentMobCount(MobSpawnCategory category) {
            // Any MobSpawnCategory other than WrappedMobCategory throws ClassCastException. A
            // category missing from the map counts 0.
            EnumCreatureType nmsCategory = ((WrappedMobCategory) category).toNMS();
            return this.mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            // Any NullPointerException during the lookup is turned into 0.
            try {
                return this.mobCount.getOrDefault(EnumCreatureType.a, 0);
            } catch (NullPointerException ex) {
                return 0;
            }
        }

    }

    public static class WrappedMobCategory implements MobSpawnCategory {
        private final EnumCreatureType nmsCategory;

        public WrappedMobCategory(EnumCreatureType category) {
            this.nmsCategory = category;
        }

        @Override
        public String getName() {
            return this.nmsCategory.a();
        }

        public EnumCreatureType toNMS() {
            return this.nmsCategory;
        }
    }
}
