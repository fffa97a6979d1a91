/*
 * Bridges Mythic's spawning API to the server's internals. getSpawnState takes a snapshot of a
 * world's chunk count, one category's spawn limit and the per-category mob counts, and stores them
 * with a derived global cap in a WrappedSpawnState of final fields. getMobCountNear and
 * trackForSpawnCap each work on a single entity, through nearby players or through the player
 * chunk map. WrappedMobCategory wraps server creature categories, both in the categories map
 * filled at construction and in new instances made each time a spawn state lists them.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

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

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumCreatureType;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.SpawnerCreature;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R6.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
    /**
     * 17 squared, so 289; the global cap in getSpawnState divides by it.
     */
    static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D); // chunk count
    /**
     * Holds one wrapper per creature category constant, keyed by the constant's name in upper
     * case.
     */
    public Map<String, WrappedMobCategory> categories = Maps.newConcurrentMap();

    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        for (EnumCreatureType cat : EnumCreatureType.values()) {
            categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        int chunkCount;

        // Any Throwable from this lookup, errors included, is swallowed and the count falls back
        // to 0, so the rest of the snapshot is still built.
        try {
            chunkCount = nmsWorld.n().a.i().a();
        } catch (Throwable error) {
            chunkCount = 0;
        }

        net.minecraft.world.level.SpawnerCreature.d spawnState = nmsWorld.n().p();

        int limit = 0;
        // Only this one category's limit is read, the same constant getMonsterCount reports on; a
        // category not valid for limits leaves limit at 0 and so the cap at 0.
        EnumCreatureType mobCategory = EnumCreatureType.a;

        SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(mobCategory);
        if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
            limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
        }


        // A null spawn state gives 0 spawnable chunks and an empty count map, which also forces
        // the global cap to 0.
        int spawnableChunkCount = spawnState == null ? 0 : spawnState.a();
        Map<EnumCreatureType, Integer> mobCounts = spawnState == null ? Maps.newConcurrentMap() : spawnState.b();

        // Multiplying before the integer division keeps the fraction: a limit of 70 with 578
        // spawnable chunks gives 70 * 578 / 289 = 140, while 100 chunks give 7000 / 289 = 24.
        int globalMobCap = (limit * spawnableChunkCount / MAGIC_NUMBER);
        // Arguments follow the Lombok constructor's field order: chunkCount fills
        // spawnableChunkCount, limit fills maxMobsPerPlayer and the cap fills maxMobCount, so
        // spawnState.a() is used only for the cap.
        return new WrappedSpawnState(world, chunkCount, limit, globalMobCap, mobCounts);
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        final World bukkit = BukkitAdapter.adapt(world);
        final WorldServer nmsWorld = ((CraftWorld) bukkit).getHandle();

        // Subtracts one from the Spigot mobSpawnRange and narrows the result to a byte, so 8
        // becomes 7 and 0 becomes -1; values of 129 or more wrap around.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
    }


    @Override
    public int getMobCountNear(AbstractEntity entity) {
        // A null entity, or one that adapts to null, counts as 0 instead of throwing.
        if (entity == null) return 0;
        final Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) return 0;

        final net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if (nms.an() instanceof WorldServer level) {
            int idx = nms.ax().f().ordinal();
            int max = 0;

            // Iterate thru players to find near by players
            for (EntityPlayer player : level.C()) {
                double distX = player.dK() - nms.dK();
                double distZ = player.dQ() - nms.dQ();

                // Distance is compared squared to avoid a square root: 128 * 128 = 16384, so
                // offsets of 100 and 80 (10000 + 6400 = 16400) fall just outside.
                if (distX * distX + distZ * distZ <= 128 * 128) {
                    if (idx < player.mobCounts.length && idx < player.mobBackoffCounts.length) {
                        // Keeps the highest combined count among nearby players, not their sum:
                        // players at 3 + 1 and 5 + 0 give 5. The bounds check above skips players
                        // whose arrays are too short for this ordinal.
                        int count = player.mobCounts[idx] + player.mobBackoffCounts[idx];
                        if (count > max)
                            max = count;
                    }
                }
            }
            return max;
        }
        return 0;
    }

    @Override
    public void trackForSpawnCap(AbstractEntity entity) {
        if (entity == null) return;
        final Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) return;

        final net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        // Both updates run only when nms.an() is a WorldServer; in any other case the call does
        // nothing.
        if (nms.an() instanceof WorldServer level) {
            final PlayerChunkMap chunkMap = level.n().a; // ChunkMap
            chunkMap.updatePlayerMobTypeMap(nms);

            ChunkCoordIntPair chunkPos = nms.dH();
            chunkMap.updateFailurePlayerMobTypeMap(chunkPos.h, chunkPos.i, nms.ax().f());
        }
    }

    /**
     * Lombok generates getters, toString, equals, hashCode and an all-args constructor in the
     * field order below, and getSpawnState depends on that order.
     */
    @Getter
    @ToString
    @AllArgsConstructor
    @EqualsAndHashCode
    public static class WrappedSpawnState implements MythicSpawnState {
        private final AbstractWorld world;
        private final int spawnableChunkCount;
        private final int maxMobsPerPlayer;
        private final int maxMobCount;
        private final Map<EnumCreatureType, Integer> mobCount;

        @Override
        public Collection<MobSpawnCategory> getCategories() {
            Collection<MobSpawnCategory> cats = Lists.newArrayList();

            // Lists only the categories present as keys in the count map, with a new wrapper for
            // each on every call.
            for (EnumCreatureType cat : mobCount.keySet()) {
                cats.add(new WrappedMobCategory(cat));
            }
            return cats;
        }

        @Override
        public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
            // WrappedMobCategory does not override equals or hashCode, so these keys match only by
            // identity; lookups should go through getCurrentMobCount. The concurrent map also
            // throws NullPointerException on a null count.
            Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();

            for (Map.Entry<EnumCreatureType, Integer> entry : mobCount.entrySet()) {
                map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
            }

            return map;
        }

        @Override
        public int getCurrentMobCount(MobSpawnCategory category) {
            // Only a WrappedMobCategory is accepted, and any other MobSpawnCategory fails the
            // cast; a category missing from the map counts as 0.
            final EnumCreatureType nmsCategory = ((WrappedMobCategory) category).toNMS();
            return mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            // A null mobCount map, which the generated constructor accepts, makes the lookup
            // throw, and the result is reported as 0.
            try {
                return mobCount.getOrDefault(EnumCreatureType.a, 0);
            } catch (NullPointerException npe) {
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
