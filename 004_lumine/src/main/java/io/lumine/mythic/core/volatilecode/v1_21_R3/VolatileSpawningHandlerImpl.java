/*
 * Reads spawn-cap data from the server world behind an AbstractWorld and exposes it through the
 * plugin's spawning API. Each public method adapts the API object to Bukkit, casts it to the
 * CraftBukkit type, and then reads or updates fields on the underlying server object.
 * getSpawnState copies the counts into a WrappedSpawnState. WrappedMobCategory wraps each server
 * category so that callers of the API work with MobSpawnCategory values.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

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

import org.bukkit.World;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {
	/**
	 * Evaluates to 289 (17 squared), and getSpawnState divides by it: a limit of 70 with 578
	 * spawnable chunks gives a global cap of 70 * 578 / 289 = 140.
	 */
	static final int MAGIC_NUMBER = (int) Math.pow(17.0D, 2.0D);

	/**
	 * Fills categories with one WrappedMobCategory per server category constant, keyed by the
	 * constant's upper-cased name. The field initializer below runs before this body, so the map
	 * already exists here even though it is declared later.
	 */
	public VolatileSpawningHandlerImpl(VolatileCodeHandler manager) {
		for (net.minecraft.world.entity.EnumCreatureType cat : net.minecraft.world.entity.EnumCreatureType.values()) {
			this.categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
		}
	}

	/**
	 * A concurrent map whose keys are upper-case enum constant names, so lookups must use that
	 * exact form.
	 */
	public Map<String, WrappedMobCategory> categories = Maps.newConcurrentMap();

	/**
	 * Builds a snapshot for one fixed category, EnumCreatureType.a. The first count falls back to
	 * 0 if reading it throws anything, and a null spawn state gives 0 spawnable chunks and an
	 * empty count map. In the result, chunkCount fills spawnableChunkCount, the category limit
	 * fills maxMobsPerPlayer, and the computed cap fills maxMobCount.
	 */
	@Override
	public MythicSpawnState getSpawnState(AbstractWorld world) {
		World bukkitWorld = BukkitAdapter.adapt(world);
		net.minecraft.server.level.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_21_R3.CraftWorld) bukkitWorld)
				.getHandle();

		int chunkCount;
		// Throwable is caught so that a failure anywhere in this chain of lookups still produces a
		// state object.
		try {
			chunkCount = nmsWorld.m().a.j().b();
		} catch (Throwable ex) {
			chunkCount = 0;
		}
		net.minecraft.world.level.SpawnerCreature.d spawnState = nmsWorld.m().n();
		net.minecraft.world.entity.EnumCreatureType mobCategory = net.minecraft.world.entity.EnumCreatureType.a;
		org.bukkit.entity.SpawnCategory spawnCategory = org.bukkit.craftbukkit.v1_21_R3.util.CraftSpawnCategory
				.toBukkit(mobCategory);
		int limit = 0;
		// A category that is not valid for limits leaves the limit at 0, which also makes the
		// global cap 0.
		if (org.bukkit.craftbukkit.v1_21_R3.util.CraftSpawnCategory.isValidForLimits(spawnCategory)) {
			limit = nmsWorld.getWorld().getSpawnLimit(spawnCategory);
		}

		int spawnableChunkCount = spawnState == null ? 0 : spawnState.a();
		Map<net.minecraft.world.entity.EnumCreatureType, Integer> mobCounts = spawnState == null ? Maps.newConcurrentMap()
				: spawnState.b();
		// Integer arithmetic truncates: a limit of 70 and 100 chunks give 7000 / 289 = 24.
		int globalMobCap = limit * spawnableChunkCount / MAGIC_NUMBER;

		return new WrappedSpawnState(world, chunkCount, limit, globalMobCap, mobCounts);
	}

	/**
	 * Returns the Spigot per-world mob spawn range minus one, narrowed to byte, so a configured
	 * range of 8 yields 7.
	 */
	@Override
	public byte getSpawnRange(AbstractWorld world) {
		World bukkitWorld = BukkitAdapter.adapt(world);
		net.minecraft.server.level.WorldServer nmsWorld = ((org.bukkit.craftbukkit.v1_21_R3.CraftWorld) bukkitWorld)
				.getHandle();
		return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
	}

	/**
	 * Returns the highest combined count (mobCounts plus mobBackoffCounts at the entity's category
	 * index) among players of the same world whose squared offsets from dA() and dG() sum to at
	 * most 16384, a radius of 128. A null input, a level that is not a WorldServer, or no nearby
	 * player gives 0.
	 */
	@Override
	public int getMobCountNear(AbstractEntity entity) {
		if (entity == null) {
			return 0;
		}
		org.bukkit.entity.Entity bukkit = BukkitAdapter.adapt(entity);

		if (bukkit == null) {
			return 0;
		}

		net.minecraft.world.entity.Entity nms = ((org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity) bukkit)
				.getHandle();
		if (nms.dV() instanceof net.minecraft.server.level.WorldServer) {
			net.minecraft.server.level.WorldServer level = (net.minecraft.server.level.WorldServer) nms.dV();
			int idx = nms.aq().f().ordinal();
			int max = 0;
			for (net.minecraft.server.level.EntityPlayer player : level.z()) {
				double dx = player.dA() - nms.dA();
				double dz = player.dG() - nms.dG();
				if (dx * dx + dz * dz <= 16384.0D) {
					// Skips players whose arrays are too short for this category index, which
					// avoids ArrayIndexOutOfBoundsException.
					if (idx < player.mobCounts.length && idx < player.mobBackoffCounts.length) {
						int c = player.mobCounts[idx] + player.mobBackoffCounts[idx];
						if (c > max)
							max = c;
					}
				}
			}
			return max;
		}
		return 0;
	}

	/**
	 * Registers the entity with the chunk map's per-player mob type tracking, then records its
	 * category at the entity's chunk coordinates through the failure map. A null entity, a null
	 * adapter result or a level that is not a WorldServer makes this a no-op.
	 */
	@Override
	public void trackForSpawnCap(AbstractEntity entity) {
		if (entity == null) {
			return;
		}
		org.bukkit.entity.Entity bukkit = BukkitAdapter.adapt(entity);

		if (bukkit == null) {
			return;
		}

		net.minecraft.world.entity.Entity nms = ((org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity) bukkit)
				.getHandle();
		if (nms.dV() instanceof net.minecraft.server.level.WorldServer) {
			net.minecraft.server.level.WorldServer level = (net.minecraft.server.level.WorldServer) nms.dV();

			net.minecraft.server.level.PlayerChunkMap chunkMap = level.m().a;
			chunkMap.updatePlayerMobTypeMap(nms);

			net.minecraft.world.level.ChunkCoordIntPair chunkPos = nms.dx();

			chunkMap.updateFailurePlayerMobTypeMap(chunkPos.h, chunkPos.i, nms.aq().f());
		}
	}

	@Data
	public static class WrappedSpawnState implements MythicSpawnState {
		private final AbstractWorld world;
		private final int spawnableChunkCount;
		private final int maxMobsPerPlayer;
		private final int maxMobCount;
		private final Map<net.minecraft.world.entity.EnumCreatureType, Integer> mobCount;

		/**
		 * Wraps each key in the count map in a fresh WrappedMobCategory, so an empty map gives an
		 * empty list.
		 */
		@Override
		public Collection<MobSpawnCategory> getCategories() {
			Collection<MobSpawnCategory> cats = Lists.newArrayList();
			for (net.minecraft.world.entity.EnumCreatureType cat : mobCount.keySet()) {
				cats.add(new WrappedMobCategory(cat));
			}
			return cats;
		}

		@Override
		public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
			Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
			for (Map.Entry<net.minecraft.world.entity.EnumCreatureType, Integer> entry : mobCount.entrySet()) {
				map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
			}
			return map;
		}

		/**
		 * Requires a WrappedMobCategory, so any other MobSpawnCategory implementation throws
		 * ClassCastException. A category missing from the map counts as 0.
		 */
		@Override
		public int getCurrentMobCount(MobSpawnCategory category) {
			net.minecraft.world.entity.EnumCreatureType nmsCategory = ((WrappedMobCategory) category).toNMS();
			return mobCount.getOrDefault(nmsCategory, 0);
		}

		/**
		 * Reads the EnumCreatureType.a entry, the same category getSpawnState uses for its limit.
		 * A NullPointerException, such as one from a null map, yields 0.
		 */
		@Override
		public int getMonsterCount() {
			try {
				return mobCount.getOrDefault(net.minecraft.world.entity.EnumCreatureType.a, 0);
			} catch (NullPointerException ex) {
				return 0;
			}
		}
	}

	/**
	 * Keeps the server category: getName delegates to its a(), and toNMS returns the original for
	 * map lookups.
	 */
	public static class WrappedMobCategory implements MobSpawnCategory {
		private final net.minecraft.world.entity.EnumCreatureType nmsCategory;

		public WrappedMobCategory(net.minecraft.world.entity.EnumCreatureType category) {
			this.nmsCategory = category;
		}

		@Override
		public String getName() {
			return nmsCategory.a();
		}

		public net.minecraft.world.entity.EnumCreatureType toNMS() {
			return nmsCategory;
		}
	}
}
