/*
 * Reads and updates server spawning data for Mythic worlds and entities by casting the adapted
 * Bukkit objects to the v1_21_R1 CraftBukkit classes and reaching into their handles.
 * getSpawnState packs chunk counts, a spawn limit, a derived cap and per-category mob counts into
 * a WrappedSpawnState, whose views wrap server categories in fresh WrappedMobCategory objects.
 * getMobCountNear reads per-player counts for one entity's category, and trackForSpawnCap records
 * that entity in the chunk map's per-player counts.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1;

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

import net.minecraft.world.entity.EnumCreatureType;

@SuppressWarnings("deprecation")
public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
	
	// Divisor that turns the per-chunk limit into the global mob cap
	static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D);
	
	/**
	 * Filled once in the constructor with one wrapper per server category constant, keyed by the
	 * constant's enum name upper-cased.
	 */
	public Map<String, WrappedMobCategory> categories;
	
	public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
		this.categories = Maps.newConcurrentMap();
		
		for (EnumCreatureType cat : EnumCreatureType.values()) {
			this.categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
		}
	}
	
    @SuppressWarnings("resource")
	@Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        org.bukkit.World bukkitWorld = BukkitAdapter.adapt(world);
        
        net.minecraft.server.level.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_21_R1.CraftWorld) bukkitWorld).getHandle();
        
        int chunkCount;
        
        // Any Throwable while reading the chunk count, Errors included, leaves the count at 0.
        try {
        	chunkCount = nmsWorld.l().a.j().b();
        } catch (Throwable ex) {
        	chunkCount = 0;
        }
        
        // May be null; the spawnable count and mob counts read from it then fall back to 0 and an
        // empty map.
        net.minecraft.world.level.SpawnerCreature.d spawnState = nmsWorld.l().n();
        
        int limit = 0;
        
        // The limit is read for this one category, the one getMonsterCount also reads; if it is
        // not valid for limits, limit and the cap both stay 0.
        EnumCreatureType mobCategory = net.minecraft.world.entity.EnumCreatureType.a;
        
        org.bukkit.entity.SpawnCategory spawnCategory = org.bukkit.craftbukkit.v1_21_R1.util.CraftSpawnCategory.toBukkit(mobCategory);
        
        if (org.bukkit.craftbukkit.v1_21_R1.util.CraftSpawnCategory.isValidForLimits(spawnCategory)) {
        	limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
        }
        
        int spawnableChunkCount = spawnState == null ? 0 : spawnState.a();
        Map<EnumCreatureType, Integer> mobCounts = spawnState == null ? Maps.newConcurrentMap() : spawnState.b();
        // MAGIC_NUMBER is 17 squared, 289, and integer division truncates: a limit of 70 over 578
        // spawnable chunks gives 70 * 578 / 289 = 140, while 100 chunks give 7000 / 289 = 24.
        int globalMobCap = limit * spawnableChunkCount / VolatileSpawningHandlerImpl.MAGIC_NUMBER;
        
        // Arguments follow the order of the constructor @Data generates from WrappedSpawnState's
        // final fields: chunkCount becomes spawnableChunkCount, limit becomes maxMobsPerPlayer and
        // globalMobCap becomes maxMobCount.
        return new WrappedSpawnState(world, chunkCount, limit, globalMobCap, mobCounts);
    }
    
	@Override
	@SuppressWarnings("resource")
	public byte getSpawnRange(AbstractWorld world) {
        org.bukkit.World bukkitWorld = BukkitAdapter.adapt(world);
        
        net.minecraft.server.level.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_21_R1.CraftWorld) bukkitWorld).getHandle();
        // Spigot's mobSpawnRange minus one, narrowed to byte: 8 gives 7, 0 gives -1, and values
        // above 128 wrap around.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
	}
	
	@Override
    public int getMobCountNear(AbstractEntity entity) {
		if (entity == null) {
			return 0;
		}
		
		org.bukkit.entity.Entity bukkit = BukkitAdapter.adapt(entity);
		
		if (bukkit == null) {
			return 0;
		}
		
        net.minecraft.world.entity.Entity nms = ((org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity) bukkit).getHandle();
        
        if (nms.dO() instanceof net.minecraft.server.level.WorldServer) {
        	
            net.minecraft.server.level.WorldServer level = (net.minecraft.server.level.WorldServer) nms.dO();
            
            // Category index from the ordinal of nms.am().f(), used for both per-player arrays.
            int idx = nms.am().f().ordinal();
            int max = 0;
            
            for (net.minecraft.server.level.EntityPlayer player : level.x()) {
            	double dx = player.dt() - nms.dt();
            	double dz = player.dz() - nms.dz();
            	
            	// 16384 is 128 squared, so only players within 128 blocks horizontally count, at
            	// any height; one 100 and 80 blocks away gives 16400 and is skipped. Players whose
            	// arrays are shorter than the index are skipped rather than read.
            	if (dx * dx + dz * dz <= 16384.0D
            		&& (idx < player.mobCounts.length && idx < player.mobBackoffCounts.length)) {
            		int count = player.mobCounts[idx] + player.mobBackoffCounts[idx];
            		
            		if (count > max) {
            			max = count;
            		}
            	}
            }
            
            // The largest mobCounts plus mobBackoffCounts sum among those players, or 0 when none
            // qualify.
            return max;
        }

        return 0;
    }
	
    @SuppressWarnings("resource")
	@Override
    public void trackForSpawnCap(AbstractEntity entity) {
        if (entity == null) {
			return;
		}
        
        org.bukkit.entity.Entity bukkit = BukkitAdapter.adapt(entity);
        
        if (bukkit == null) {
            return;
        }
        
        net.minecraft.world.entity.Entity nms = ((org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity) bukkit).getHandle();

        if (nms.dO() instanceof net.minecraft.server.level.WorldServer level) {
        	
            net.minecraft.server.level.PlayerChunkMap chunkMap = level.l().a;
            
            // Both per-player maps are updated, the failure map with the entity's chunk
            // coordinates e and f and its category; outside a WorldServer nothing is recorded.
            chunkMap.updatePlayerMobTypeMap(nms);
            
            net.minecraft.world.level.ChunkCoordIntPair chunkPos = nms.dq();
            
            chunkMap.updateFailurePlayerMobTypeMap(chunkPos.e, chunkPos.f, nms.am().f());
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
        	// WrappedMobCategory defines no equals or hashCode, so keys here match only by
        	// identity; getCurrentMobCount instead looks up by the wrapped server category.
        	Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
        	
        	for (Map.Entry<EnumCreatureType, Integer> entry : this.mobCount.entrySet()) {
        		map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
        	}
        	
			return map;
		}
        
        @Override
		public int getCurrentMobCount(MobSpawnCategory category) {
        	// Any MobSpawnCategory other than WrappedMobCategory throws ClassCastException; absent
        	// categories count as 0.
        	EnumCreatureType nmsCategory = ((WrappedMobCategory)category).toNMS();
			return this.mobCount.getOrDefault(nmsCategory, 0);
		}
        
        @Override
        public int getMonsterCount() {
        	// A null mobCount, which the generated constructor accepts, makes getOrDefault throw,
        	// and that yields 0.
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
