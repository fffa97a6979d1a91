/*
 * Reads the Minecraft world objects behind Bukkit handles to build spawn-cap data. getSpawnState
 * combines the distance manager's chunk count, the Bukkit monster spawn limit and the last
 * natural-spawn state into an immutable WrappedSpawnState. getMobCountNear and trackForSpawnCap
 * first unwrap an AbstractEntity to its Minecraft entity and return early when it is null or
 * outside a server level. The first reads per-player mob counts and the second registers the
 * entity in the chunk map. WrappedMobCategory adapts a Minecraft MobCategory to MobSpawnCategory.
 */
package io.lumine.mythic.core.volatilecode.v26_1;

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

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;

import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
    /**
     * Evaluates to 17 squared, 289, the divisor for the world-wide cap in getSpawnState.
     */
    static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D);

    /**
     * Holds one wrapper per Minecraft MobCategory, keyed by its upper-cased enum name and filled
     * once by the constructor.
     */
    public Map<String, VolatileSpawningHandlerImpl.WrappedMobCategory> categories;

    public VolatileSpawningHandlerImpl(final VolatileCodeHandler handler) {
        this.categories = Maps.newConcurrentMap();

        for (final MobCategory cat : MobCategory.values()) {
            this.categories.put(cat.name().toUpperCase(), new VolatileSpawningHandlerImpl.WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(final AbstractWorld world) {
        final World bukkitWorld = BukkitAdapter.adapt(world);
        final ServerLevel nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        int chunkCount;
        try {
            // If reading the count throws anything, the snapshot uses zero instead of failing.
            chunkCount = nmsWorld.getChunkSource().chunkMap.getDistanceManager().getNaturalSpawnChunkCount();
        } catch (Throwable ex) {
            chunkCount = 0;
        }
        // May be null, for example before any natural-spawn pass; the lines below then use zero
        // chunks and an empty count map.
        NaturalSpawner.SpawnState spawnState = nmsWorld.getChunkSource()
                .getLastSpawnState();

        // Init global limit
        int limit = 0;
        // Only the monster category feeds the limit, and the limit stays 0 when that category is
        // not valid for limits.
        final MobCategory mobCategory = MobCategory.MONSTER;
        final SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(mobCategory);
        if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
            limit = nmsWorld.getWorld()
                    .getSpawnLimit(spawnCategory);
        }
        int spawnableChunkCount = spawnState == null ? 0 : spawnState.getSpawnableChunkCount();
        Map<MobCategory, Integer> mobCounts = spawnState == null ? Maps.newConcurrentMap() : spawnState.getMobCategoryCounts();
        // Calculate MythicMobs cap
        int globalMobCap = limit * spawnableChunkCount / MAGIC_NUMBER;

        // Lombok's constructor follows field order, so chunkCount becomes spawnableChunkCount,
        // limit becomes maxMobsPerPlayer and globalMobCap becomes maxMobCount.
        return new VolatileSpawningHandlerImpl.WrappedSpawnState(world, chunkCount, limit, globalMobCap, mobCounts);
    }

    @Override
    public byte getSpawnRange(final AbstractWorld world) {
        final World bukkitWorld = BukkitAdapter.adapt(world);
        final ServerLevel nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // Subtracts one from the configured range and narrows it to a byte, so configured values
        // above 128 wrap around.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
    }

    @Override
    public int getMobCountNear(final AbstractEntity entity) {
        if (entity == null)
            return 0;
        final Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null)
            return 0;
        final net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if (!(nms.level() instanceof ServerLevel level))
            return 0;
        // The ordinal of the entity's category indexes each player's mobCounts and
        // mobBackoffCounts arrays; players whose arrays are too short are skipped.
        final int idx = nms.getType().getCategory().ordinal();
        int max = 0;
        for (final ServerPlayer player : level.players()) {
            final double dx = player.getX() - nms.getX();
            final double dz = player.getZ() - nms.getZ();
            // Compares squared horizontal distance with 16384, so only players within 128 blocks
            // on X and Z count, and height is ignored.
            if (dx * dx + dz * dz > (double) (128 * 128))
                continue;
            if (idx >= player.mobCounts.length || idx >= player.mobBackoffCounts.length)
                continue;
            // The result is the largest count-plus-backoff among nearby players, not their sum;
            // with no nearby player it is 0.
            final int c = player.mobCounts[idx] + player.mobBackoffCounts[idx];
            if (c > max)
                max = c;
        }
        return max;
    }

    @Override
    public void trackForSpawnCap(final AbstractEntity entity) {
        if (entity == null)
            return;
        final Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null)
            return;
        final net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if (!(nms.level() instanceof ServerLevel level))
            return;
        final ChunkMap chunkMap = level.getChunkSource().chunkMap;
        chunkMap.updatePlayerMobTypeMap(nms);
        // Shifting block coordinates right by four gives chunk coordinates, so block x -1 maps to
        // chunk -1 and block x 31 maps to chunk 1.
        chunkMap.updateFailurePlayerMobTypeMap(nms.getBlockX() >> 4, nms.getBlockZ() >> 4, nms.getType().getCategory());
    }

    // ------------------------------------------------
    // NMS WRAPPERS
    // ------------------------------------------------

    /**
     * This is a wrapper for the Minecraft's NMS spawn state class
     * It allows to get all details that can be used in a condition
     */
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static class WrappedSpawnState implements MythicSpawnState {

        @Getter
        private final AbstractWorld world;
        // The current number of chunks
        @Getter
        private final int spawnableChunkCount;
        // The maximum number of mobs allowed to spawn for a player
        @Getter
        private final int maxMobsPerPlayer;
        // The maximum number of mobs allowed to spawn on a world
        @Getter
        private final int maxMobCount;
        // The current counts per spawn category
        @Getter
        private final Map<MobCategory, Integer> mobCount;

        @Override
        public Collection<MobSpawnCategory> getCategories() {
            Collection<MobSpawnCategory> cats = Lists.newArrayList();
            for (MobCategory cat : this.mobCount.keySet()) {
                cats.add(new WrappedMobCategory(cat));
            }
            return cats;
        }

        @Override
        public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
            Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
            for (Map.Entry<MobCategory, Integer> entry : mobCount.entrySet()) {
                map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
            }
            return map;

        }

        @Override
        public int getCurrentMobCount(MobSpawnCategory category) {
            // The category must be a WrappedMobCategory or the cast throws; categories absent from
            // the map count as 0.
            MobCategory nmsCategory = ((WrappedMobCategory) category).toNMS();
            return mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            try {
                return mobCount.getOrDefault(MobCategory.MONSTER, 0);
            }catch (NullPointerException ex) {
                return 0;
            }
        }
    }

    /**
     * This is a wrapper for the Minecraft's NMS spawn category class
     */
    public static class WrappedMobCategory implements MobSpawnCategory {

        private final MobCategory nmsCategory;

        public WrappedMobCategory(MobCategory category) {
            this.nmsCategory = category;
        }

        @Override
        public String getName() {
            // Returns the Minecraft category's own name, not the upper-cased enum name used as the
            // key in categories.
            return nmsCategory.getName();
        }

        public MobCategory toNMS() {
            return nmsCategory;
        }
    }

}
