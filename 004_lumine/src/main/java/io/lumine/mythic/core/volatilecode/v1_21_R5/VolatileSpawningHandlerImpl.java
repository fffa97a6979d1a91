/*
 * Reads spawn figures from a CraftBukkit world and its NMS handle and exposes them through
 * Mythic's spawning interfaces. getSpawnState gathers a chunk count, a spawn limit for one
 * category, a derived global cap and per-category counts into a WrappedSpawnState, whose category
 * views wrap each NMS category in a WrappedMobCategory. getMobCountNear reads per-player counters
 * from players near an entity, and trackForSpawnCap hands an entity to the chunk map's update
 * methods. Both world-taking methods cast the adapted Bukkit world to CraftWorld.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5;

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
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
    /**
     * Divisor for the global cap in getSpawnState: a limit of 70 over 400 spawnable chunks gives
     * 28000 / 289, which integer division truncates to 96.
     */
    static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D); //17^2

    /**
     * Wrapped mob categories, keyed by upper-case category name.
     */
    public Map<String, WrappedMobCategory> categories;

    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        // Concurrent map holding one wrapper for every EnumCreatureType constant, keyed by its
        // upper-cased enum name.
        this.categories = Maps.newConcurrentMap();

        for (EnumCreatureType cat : EnumCreatureType.values()) {
            this.categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        final World bukkitWorld = BukkitAdapter.adapt(world);
        final WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        int chunkCount;
        // Any Throwable from this call chain, Errors included, leaves chunkCount at 0 instead of
        // failing the whole call.
        try {
            chunkCount = nmsWorld.n().a.j().a();
        } catch (Throwable ex) {
            chunkCount = 0;
        }
        final SpawnerCreature.d state = nmsWorld.n().o();
        // The limit stays 0 unless CraftSpawnCategory accepts the Bukkit counterpart of
        // EnumCreatureType.a for limits; only that one category is read, the same key
        // getMonsterCount looks up.
        int limit = 0;
        EnumCreatureType category = EnumCreatureType.a;
        SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(category);
        if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
            limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
        }

        // A null state gives a chunk count of 0 and an empty count map, which also makes
        // globalMobCap 0.
        final int spawnableChunkCount = state == null ? 0 : state.a();
        final Map<EnumCreatureType, Integer> counts = state == null ? Maps.newConcurrentMap() : state.b();

        final int globalMobCap = (limit * spawnableChunkCount) / MAGIC_NUMBER;
        // Arguments follow WrappedSpawnState's field order, so chunkCount becomes
        // spawnableChunkCount, limit becomes maxMobsPerPlayer and globalMobCap becomes
        // maxMobCount.
        return new WrappedSpawnState(world, chunkCount, limit, globalMobCap, counts);
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        final World bukkitWorld = BukkitAdapter.adapt(world);
        final WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // A Spigot mobSpawnRange of 8 returns 7 and a range of 0 returns -1; values that do not
        // fit in a byte wrap on the narrowing cast.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
    }

    @Override
    public int getMobCountNear(final AbstractEntity abstractEntity) {
        if (abstractEntity == null) {
            return 0;
        } else {
            final Entity bukkit = BukkitAdapter.adapt(abstractEntity);
            if (bukkit == null) {
                return 0;
            } else {
                final net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
                if (nms.ai() instanceof WorldServer) {
                    WorldServer level = (WorldServer) nms.ai();
                    int idx = nms.ap().f().ordinal();
                    int max = 0;

                    for (EntityPlayer serverPlayer : level.A()) {
                        double distX = (serverPlayer.dC() - nms.dC());
                        double distZ = (serverPlayer.dI() - nms.dI());
                        // 16384 is 128 squared, and only the two compared coordinates count:
                        // offsets of 100 and 80 give 16400, so that player is skipped. The length
                        // checks keep an index past either array from throwing.
                        if (distX * distX + distZ * distZ <= 16384.0D
                                && idx < serverPlayer.mobCounts.length
                                && idx < serverPlayer.mobBackoffCounts.length) {
                            int c = serverPlayer.mobCounts[idx] + serverPlayer.mobBackoffCounts[idx];
                            if (c > max) {
                                max = c;
                            }
                        }
                    }
                    return max;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public void trackForSpawnCap(final AbstractEntity abstractEntity) {
        if (abstractEntity != null) {
            final Entity bukkit = BukkitAdapter.adapt(abstractEntity);
            if (bukkit != null) {
                final net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
                if (nms.ai() instanceof WorldServer) {
                    WorldServer level = (WorldServer) nms.ai();
                    PlayerChunkMap chunkMap = level.n().a;
                    chunkMap.updatePlayerMobTypeMap(nms);
                    ChunkCoordIntPair chunkPos = nms.dz();
                    chunkMap.updateFailurePlayerMobTypeMap(chunkPos.h, chunkPos.i, nms.ap().f());
                }
            }
        }
    }

    /**
     * Wrapper class for the NMS spawn state. Allows for the function of the {@link MythicSpawnState} interface.
     */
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
            for (EnumCreatureType cat : mobCount.keySet()) {
                cats.add(new WrappedMobCategory(cat));
            }
            return cats;
        }

        /**
         * @see #getCurrentMobCount(MobSpawnCategory)
         */
        @Override
        public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
            // WrappedMobCategory keeps Object's identity equality, so these keys only match the
            // wrappers made here; look a category up through getCurrentMobCount, which unwraps to
            // the NMS enum.
            Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
            for (Map.Entry<EnumCreatureType, Integer> entry : this.mobCount.entrySet()) {
                map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
            }
            return map;
        }

        @Override
        public int getCurrentMobCount(MobSpawnCategory category) {
            // A MobSpawnCategory that is not a WrappedMobCategory fails this cast; a category
            // missing from the map counts as 0.
            EnumCreatureType nmsCategory = ((WrappedMobCategory) category).toNMS();
            return mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            try {
                // The NullPointerException handled here comes from a null mobCount map, which
                // @Data does not reject, and turns into 0.
                return mobCount.getOrDefault(EnumCreatureType.a, 0);
            } catch (NullPointerException ex) {
                return 0;
            }
        }
    }

    /**
     * Wrapper class for mob categories.
     * Allows for the function of the {@link MobSpawnCategory} interface.
     */
    public static class WrappedMobCategory implements MobSpawnCategory {
        private final EnumCreatureType nmsCategory;

        public WrappedMobCategory(EnumCreatureType category) {
            this.nmsCategory = category;
        }

        @Override
        public String getName() {
            return nmsCategory.a();
        }

        public EnumCreatureType toNMS() {
            return this.nmsCategory;
        }
    }
}
