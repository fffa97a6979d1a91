/*
 * Reads and updates the server's mob spawning counters for one world or entity, going from Mythic
 * adapter types through Bukkit handles to the server's level and chunk map. getSpawnState copies
 * per-category counts and a limit into a WrappedSpawnState. getMobCountNear reads the mobCounts
 * and mobBackoffCounts arrays on nearby players, and trackForSpawnCap updates the chunk map's maps
 * for an entity. WrappedMobCategory presents each EnumCreatureType as a MobSpawnCategory.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7;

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
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R7.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R7.util.CraftSpawnCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
	/**
	 * Evaluates to 289 (17 squared); getSpawnState divides by it, so a limit of 70 with 578
	 * spawnable chunks gives a global cap of 70 * 578 / 289 = 140.
	 */
	static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D);
    public Map<String, WrappedMobCategory> categories = Maps.newConcurrentMap();
    
    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
   		// Holds one wrapper per EnumCreatureType, keyed by its enum name in upper case, built once
   		// when the handler is created.
   		for (EnumCreatureType cat : EnumCreatureType.values()) this.categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));        
    }
   
	@Override
	public MythicSpawnState getSpawnState(final AbstractWorld world) {
		final World bukkitWorld = BukkitAdapter.adapt(world);
		final WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
		
		int chunkCount;
		// Any Throwable while reading the chunk count, errors included, leaves the count at 0 so a
		// snapshot is still returned.
		try {
		    chunkCount = nmsWorld.p().a.i().a();
		} catch (Throwable ex) {
		    chunkCount = 0;
		}
		
		final SpawnerCreature.d spawnState = nmsWorld.p().p();
		// The limit is read for this one category only, the same EnumCreatureType.a that
		// getMonsterCount looks up; if Bukkit does not treat its SpawnCategory as valid for
		// limits, limit stays 0 and so does the global cap.
		EnumCreatureType mobCategory = EnumCreatureType.a;
	    SpawnCategory spawnCategory = CraftSpawnCategory.toBukkit(mobCategory);
	    int limit = 0;
	    if (CraftSpawnCategory.isValidForLimits(spawnCategory)) {
	        limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
	    }
	    
		// With no spawn state, the chunk count is 0 and the count map is empty, so every later
		// count lookup falls back to 0.
		int spawnableChunkCount = spawnState == null? 0 : spawnState.a();
        Object o = spawnState == null ? Maps.newConcurrentMap() : spawnState.b();
		// Integer arithmetic truncates: 70 * 300 / 289 gives 72, not 72.66. The product is an int,
		// so a very large limit times the chunk count can overflow before the division.
		int globalMobCap = limit * spawnableChunkCount / VolatileSpawningHandlerImpl.MAGIC_NUMBER;
		
		// Arguments follow the field order of the Lombok constructor, so chunkCount lands in
		// spawnableChunkCount and limit in maxMobsPerPlayer; the map is cast unchecked, on the
		// assumption that its keys are EnumCreatureType.
		return new VolatileSpawningHandlerImpl.WrappedSpawnState(world, chunkCount, limit, globalMobCap, (Map<EnumCreatureType, Integer>) o);
	}
    
	@Override
	public byte getSpawnRange(AbstractWorld world){

        // Get the bukkit world
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld)bukkitWorld).getHandle();

        // Get the spawn range minus one
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange-1);

    }

	/**
	 * Returns the largest sum of mobCounts and mobBackoffCounts among the level's players, at the
	 * ordinal of nms.ay().f(); a null or unadaptable entity, a non-WorldServer level or no
	 * qualifying player gives 0.
	 */
	@Override
	public int getMobCountNear(AbstractEntity entity) {
		if(entity == null) return 0;

        Entity bukkit = BukkitAdapter.adapt(entity);
        if(bukkit == null) return 0;

        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if(nms.ao() instanceof WorldServer level) {

            int idx = nms.ay().f().ordinal();

            int max = 0;
            for (EntityPlayer player : level.E()) {

                double dx = player.dP() - nms.dP();
                double dz = player.dV() - nms.dV();
                // Skips a player when the squared dP() and dV() differences sum past 16384 (128
                // squared); differences of 100 and 90 give 18100 and are skipped.
                if(dx * dx + dz * dz > 16384.0D) continue;
                // Guards against count arrays shorter than the ordinal, which would otherwise
                // throw ArrayIndexOutOfBoundsException.
                if(idx >= player.mobCounts.length || idx >= player.mobBackoffCounts.length) continue;

                int c = player.mobCounts[idx] + player.mobBackoffCounts[idx];
                if(c > max) max = c;

            }
            return max;
        } else return 0;
	}

	/**
	 * Updates the chunk map in order: first the per-player type map for the entity, then the
	 * failure map at its chunk coordinates for its category. A null or unadaptable entity, or one
	 * outside a WorldServer, is ignored.
	 */
	@Override
	public void trackForSpawnCap(AbstractEntity entity) {
		if(entity == null) return;

        Entity bukkit = BukkitAdapter.adapt(entity);
        if(bukkit == null) return;

        net.minecraft.world.entity.Entity nms = ((CraftEntity) bukkit).getHandle();
        if(nms.ao() instanceof WorldServer level) {

            PlayerChunkMap chunkMap = level.p().a;
            chunkMap.updatePlayerMobTypeMap(nms);

            ChunkCoordIntPair chunkPos = nms.dM();
            chunkMap.updateFailurePlayerMobTypeMap(chunkPos.h, chunkPos.i, nms.ay().f());

        }
	}

	/**
	 * Lombok generates the constructor, getters, equals and hashCode from the five final fields,
	 * in declaration order.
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
	        // WrappedMobCategory does not override equals, so each call returns fresh wrappers
	        // that match only by identity.
	        for (EnumCreatureType cat : this.mobCount.keySet()) {
	        	cats.add(new VolatileSpawningHandlerImpl.WrappedMobCategory(cat));
	        }
	        return cats;
	    }

		@Override
		public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
			Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
			for (Map.Entry<EnumCreatureType, Integer> entry : mobCount.entrySet()) {
				// The keys are new wrappers, so a lookup with a different WrappedMobCategory
				// instance finds nothing; getCurrentMobCount matches on the wrapped enum instead.
				map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
			}
			return map;
		}

		@Override
	    public int getCurrentMobCount(MobSpawnCategory category) {
	    	// Any MobSpawnCategory other than WrappedMobCategory throws ClassCastException here; a
	    	// category missing from the map counts as 0.
	    	VolatileSpawningHandlerImpl.WrappedMobCategory nmsCategory = (VolatileSpawningHandlerImpl.WrappedMobCategory)category;
	        return this.mobCount.getOrDefault(nmsCategory.toNMS(), 0);
	    }

		@Override
		public int getMonsterCount() {
			// A null mobCount map makes getOrDefault throw; that is caught and reported as 0.
			try {
				return this.mobCount.getOrDefault(EnumCreatureType.a, 0);
			} catch (NullPointerException e) {
				return 0;
			}
		}
    }
	
	public static class WrappedMobCategory implements MobSpawnCategory {
		private final EnumCreatureType nmsCategory;
		
		public WrappedMobCategory(EnumCreatureType category) {
			this.nmsCategory = category;
		}
		
		public String getName() {
			return nmsCategory.a();
		}
		
		public EnumCreatureType toNMS() {
			return this.nmsCategory;
		}
	}
}
