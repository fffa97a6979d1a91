/*
 * Reads and updates the server's mob-spawn counters for the plugin's spawning code. getSpawnState
 * gathers a world's chunk counts, one category limit and per-category mob totals into a
 * WrappedSpawnState. getMobCountNear reads the per-player counters of an entity's category, and
 * trackForSpawnCap updates them through the chunk map. WrappedMobCategory wraps an
 * EnumCreatureType for the API. categories holds one wrapper per enum constant, built in the
 * constructor.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
    /**
     * Evaluates to 289, which is 17 squared.
     */
    static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D);
    public Map<String, WrappedMobCategory> categories;

    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        categories = Maps.newConcurrentMap();
        
        // Wrap each vanilla mob category
        for (EnumCreatureType cat : EnumCreatureType.values()) {
            // Keys are the upper-cased enum constant names.
            categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer worldServer = ((CraftWorld) bukkitWorld).getHandle();
        int chunksToSpawnForCount;
        // Any Throwable from this chain, not only an Exception, leaves the count at 0 instead of
        // failing the whole state.
        try {
            chunksToSpawnForCount = (worldServer.m()).a.j().a();
        } catch (Throwable ex) {
            chunksToSpawnForCount = 0;
        }

        SpawnerCreature.d spawnState = worldServer.m().o();
        int limit = 0;
        // Only constant a supplies the limit. If Bukkit does not treat its SpawnCategory as
        // limited, the limit stays 0.
        EnumCreatureType mobCategory = EnumCreatureType.a;
        SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(mobCategory);
        if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
            limit = worldServer.getWorld().getSpawnLimit(spawnCategory);
        }

        // A null spawner state gives zero chunks and an empty map. The cap is then 0, and the
        // state reports no categories.
        int spawnableChunkCount = (spawnState == null) ? 0 : spawnState.a();
        Map<EnumCreatureType, Integer> mobCount = (spawnState == null) ? Maps.newConcurrentMap() : spawnState.b();
        // Multiplies before dividing, then integer division truncates. For example, 70 * 300 / 289
        // = 21000 / 289 = 72.
        int globalMobCap = limit * spawnableChunkCount / MAGIC_NUMBER;
        
        // The Lombok constructor takes the final fields in declaration order. So
        // chunksToSpawnForCount fills spawnableChunkCount, limit fills maxMobsPerPlayer and
        // globalMobCap fills maxMobCount.
        return new WrappedSpawnState(world, chunksToSpawnForCount, limit, globalMobCap, mobCount);
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer worldServer = ((CraftWorld) bukkitWorld).getHandle();
        // Takes Spigot's mob spawn range minus one, so a setting of 8 returns 7.
        return (byte) (worldServer.spigotConfig.mobSpawnRange - 1);
    }

    @Override
    public int getMobCountNear(AbstractEntity entity) {
        if (entity == null) return 0;
        Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) return 0;
        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();

        // Entities outside a WorldServer give 0. idx is the entity's category ordinal and indexes
        // the per-player arrays.
        if (nms.dV() instanceof WorldServer level) {
            int idx = nms.an().f().ordinal();
            int max = 0;
            for (EntityPlayer player : level.z()) {
                double dx = player.dA() - nms.dA();
                double dz = player.dG() - nms.dG();
                // Compares the squared dA() and dG() differences with 16384 (128 squared), so no
                // square root is taken.
                if (dx * dx + dz * dz <= 16384.0) {
                    // Use the player's own per-category counters (mobCounts/mobBackoffCounts)
                    if (idx < player.mobCounts.length && idx < player.mobBackoffCounts.length) {
                        // Keeps the largest single-player total, not the sum. Two nearby players
                        // with 3+1 and 5+0 give 5.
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
        if (entity == null) return;
        Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) return;
        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();

        // The same entity goes through both updates: first the player mob-type map, then the
        // failure map for its chunk and category.
        if (nms.dV() instanceof WorldServer level) {
            PlayerChunkMap chunkMap = level.m().a;

            // Per-player mob counters
            chunkMap.updatePlayerMobTypeMap(nms);

            // Per-player backoff counters for the entity's chunk
            ChunkCoordIntPair chunkPos = nms.dx();
            chunkMap.updateFailurePlayerMobTypeMap(chunkPos.h, chunkPos.i, nms.an().f());
        }
    }

    /**
     * A wrapped spawn state to represent a spawn state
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
        	// Builds fresh wrappers on each call, one per key of mobCount.
        	Collection<MobSpawnCategory> cats = Lists.newArrayList();
            for (EnumCreatureType cat : mobCount.keySet()) {
                cats.add(new WrappedMobCategory(cat));
            }
            return cats;
        }

		@Override
		public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
			// WrappedMobCategory does not override equals or hashCode, so these keys match only
			// themselves and not another wrapper for the same category.
			Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
			for (Map.Entry<EnumCreatureType, Integer> entry : this.mobCount.entrySet()) {
				map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
			}
			return map;
		}

		@Override
		public int getCurrentMobCount(MobSpawnCategory category) {
			// The argument must be a WrappedMobCategory, or the cast throws. A category missing
			// from mobCount gives 0.
			EnumCreatureType nmsCategory = ((WrappedMobCategory)category).toNMS();
			return this.mobCount.getOrDefault(nmsCategory, 0);
		}

		@Override
		public int getMonsterCount() {
			try {
				// Uses the same constant a that getSpawnState uses for the limit. A
				// NullPointerException while reading gives 0.
				return this.mobCount.getOrDefault(EnumCreatureType.a, 0);				
			} catch (NullPointerException ex) {
				return 0;
			}
		}
    }

    /**
     * A wrapped mob spawn category that represents a mob category used by Minecraft
     */
    public static class WrappedMobCategory implements MobSpawnCategory {
    	private final EnumCreatureType nmsCategory;
    	
    	public WrappedMobCategory(EnumCreatureType category) {
    		this.nmsCategory = category;
    	}

    	@Override
        public String getName() {
            // Returns the enum's a() value, not the constant name used as the key in categories.
            return nmsCategory.a();
        }
        
        public EnumCreatureType toNMS() {
        	return this.nmsCategory;
        }
    }
}
