/*
 * Reads world spawn data for the plugin: the spawn state with its per-category mob counts, the
 * spawn range, and the mob count near an entity, and it can register an entity against spawn caps.
 * getSpawnState takes only the monster category's spawn limit and scales it by the spawnable chunk
 * count over a fixed 289-chunk area. The nested types adapt the server's creature category enum
 * and its count map to the plugin's category and spawn state interfaces, building a fresh wrapper
 * on each call.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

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
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {

    // chunk area covered by the spawn range, 17 x 17
    static final int MAGIC_NUMBER = (int) Math.pow(17.0, 2.0);

    /**
     * Keyed by the upper-cased enum constant name, one wrapper per creature category, filled once
     * in the constructor.
     */
    public Map<String, WrappedMobCategory> categories = Maps.newConcurrentMap();


    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        for (EnumCreatureType cat : EnumCreatureType.values()) {
            categories.put(cat.name()
                    .toUpperCase(), new WrappedMobCategory(cat));
        }
    }


    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        int chunkCount = nmsWorld.k().a.j()
                .b();
        SpawnerCreature.d spawnState = nmsWorld.k().n();
		int limit = 0;
		// Only this category's limit is read, so the spawn state's limit and per-chunk cap both
		// follow the monster limit alone.
		EnumCreatureType mobCategory = EnumCreatureType.a; // NMS MonsterCategory
		SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(mobCategory); // Bukkit SpawnCategory
		// When the category is not valid for limits, limit stays 0 and the computed cap is also 0.
		if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
			limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
		}
        // A null spawn state yields 0 spawnable chunks and an empty count map, so the cap becomes
        // 0 and every category count reads as 0.
        int spawnableChunkCount = spawnState == null ? 0 : spawnState.a();
        Map<EnumCreatureType, Integer> counts = spawnState == null ? Maps.newConcurrentMap() : spawnState.b();
        // Integer arithmetic; multiplying before dividing keeps precision, and any remainder is
        // dropped.
        int perChunkMobCap = (limit * spawnableChunkCount / MAGIC_NUMBER);
        // Lombok fills fields in declaration order, so chunkCount goes to spawnableChunkCount,
        // limit to maxMobsPerPlayer and perChunkMobCap to maxMobCount.
        return new WrappedSpawnState(
				world,
                chunkCount,
                limit,
                perChunkMobCap,
                counts
        );
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // One less than the configured mob spawn range, for example 8 becomes 7, narrowed to a
        // byte.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange-1);
    }

    @Override
    public int getMobCountNear(AbstractEntity entity) {
        if (entity == null) return 0;
        Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) return 0;
        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        // Entities not in a server level, like null or unadaptable entities, give 0.
        if (nms.dI() instanceof WorldServer level) {
            // The ordinal of the entity's category serves as the index into each player's
            // per-category count arrays.
            int idx = nms.ae().f().ordinal();
            int max = 0;
            for (EntityPlayer player : level.v()) {
                double dx = player.dn() - nms.dn();
                double dz = player.dt() - nms.dt();
                // only players within 128 blocks horizontally
                if (dx*dx + dz*dz > 16384.0D) continue;
                // Guards both arrays so an ordinal beyond either length is ignored instead of
                // throwing.
                if (idx < player.mobCounts.length && idx < player.mobBackoffCounts.length) {
                    // Counts are summed per player and the largest sum among nearby players is
                    // returned, or 0 when no player is near.
                    int c = player.mobCounts[idx] + player.mobBackoffCounts[idx];
                    if (c > max) max = c;
                }
            }
            return max;
        }
        return 0;
    }

    @Override
    public void trackForSpawnCap(AbstractEntity entity) {
        if (entity == null) return;
        Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) return;
        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if (nms.dI() instanceof WorldServer level) {
            PlayerChunkMap chunkMap = level.k().a;
            // Registers the entity in the chunk map's player mob type tracking, then in the
            // failure map at its chunk's coordinates and category.
            chunkMap.updatePlayerMobTypeMap(nms);
            ChunkCoordIntPair chunkPos = nms.dk();
            chunkMap.updateFailurePlayerMobTypeMap(chunkPos.e, chunkPos.f, nms.ae().f());
        }
    }

    /**
     * Lombok generates the getters the spawn state interface reads, along with equals, hashCode
     * and a constructor over the final fields.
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
            // The category must be a WrappedMobCategory; any other implementation makes this cast
            // throw ClassCastException.
            EnumCreatureType nmsCategory = ((WrappedMobCategory)category).toNMS();
            return this.mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            // A missing category yields 0, and a NullPointerException from the lookup is also
            // turned into 0.
            try {
                return this.mobCount.getOrDefault(EnumCreatureType.a, 0);
            } catch (NullPointerException ex) {
                return 0;
            }
        }
    }


    /**
     * Lacking equals and hashCode overrides, two wrappers of the same category are different map
     * keys, so a map from getCurrentMobCounts can't be queried with a newly built wrapper.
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
            return nmsCategory;
        }
    }
}
