/*
 * Gathers the chunks around a set of players in one world and uses them in two ways: counting the
 * entities in those chunks, and picking random points near the players where mobs could spawn. The
 * constructor fixes the chunk set once from where the players stand at that moment, and the later
 * methods only read that set and the player list. On Folia each chunk access goes through the
 * scheduler for that location and is joined, so the caller blocks until it finishes; elsewhere
 * chunks are read directly. Point picking retries until it succeeds or passes the configured
 * attempt or time limit.
 */
package io.lumine.mythic.core.spawning.random;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.persistence.PersistentDataType;

/**
 * Represents a group of players that random spawn points are generated around.
 */
@Data
public class PlayerGroup {
	private final RandomSpawnerManager manager;
	private final AbstractWorld world;
    private final List<AbstractPlayer> players;
	private final Collection<Chunk> localChunks = Sets.newConcurrentHashSet();
	
	public PlayerGroup(RandomSpawnerManager manager, AbstractWorld world, final List<AbstractPlayer> clusterEntities) {
		this.manager = manager;
		this.players = clusterEntities;
		this.world = world;

		// collect the chunks within the max spawn radius of every player
		int spawnRadiusMax = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMax();
		// Integer division drops part chunks: a max radius of 40 gives 2, so each player adds a
		// 5x5 chunk square, and a radius under 16 gives 0, only the player's own chunk.
		int chunkRadius = spawnRadiusMax / 16;
		
		World bukkitWorld = BukkitAdapter.adapt(world);
		for (AbstractPlayer player : this.players) {
			AbstractLocation playerLoc = player.getLocation();
			// Shifting right by 4 floor-divides by 16, so block -1 falls in chunk -1, not 0.
			int chunkX = playerLoc.getBlockX() >> 4;
			int chunkZ = playerLoc.getBlockZ() >> 4;
			for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
				for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
					final int finalDx = dx + chunkX;
					final int finalDz = dz + chunkZ;
					
					Chunk chunk;
					if (ServerVersion.isFolia()) {
						chunk = Schedulers.of(new Location(bukkitWorld, finalDx << 4, 0, finalDz << 4)).supply(() -> bukkitWorld.getChunkAt(finalDx, finalDz, false)).join();
					} else {
						chunk = bukkitWorld.getChunkAt(finalDx, finalDz, false);
					}
					// Squares of nearby players overlap, and the set keeps each chunk once so its
					// entities are not counted twice.
					localChunks.add(chunk);
				}
			}
		}
	}

	/**
	 * The Folia branch fills the per-type map directly and leaves localMobs empty, while the other
	 * branch fills localMobs and leaves types to be built lazily by LocalMobData; both give counts
	 * per spawn category and per type.
	 */
	public LocalMobData getLocalMobData() {
		LocalMobData localMobData = new LocalMobData();
		for (Chunk chunk : localChunks) {
			if (chunk == null) continue;
			if (ServerVersion.isFolia()) {
				Schedulers.of(new Location(chunk.getWorld(), chunk.getX() << 4, 0, chunk.getZ() << 4)).run(() -> {
					for (Entity entity : chunk.getEntities()) {
						localMobData.getLocalMobCount().compute(entity.getSpawnCategory(), (k, v) -> (v == null) ? 1 : v + 1);
						
						// check for mythicmob
						if (localMobData.getLocalMobTypes() == null) {
							localMobData.setLocalMobTypes(Maps.newConcurrentMap());
						}
						
						// Mobs tagged under MobKeys.TYPE are keyed by that stored type, others by
						// their entity type name, so both kinds share one count map.
						String mobType = entity.getPersistentDataContainer().getOrDefault(MobKeys.TYPE, PersistentDataType.STRING, entity.getType().toString());
						localMobData.getLocalMobTypes().compute(mobType, (k, v) -> (v == null) ? 1 : v + 1);
					}
				}).join();
			} else {
				for (Entity entity : chunk.getEntities()) {
					localMobData.getLocalMobs().add(entity);
					localMobData.getLocalMobCount().compute(entity.getSpawnCategory(), (k, v) -> (v == null) ? 1 : v + 1);
				}
			}
		}
		return localMobData;
	}
	
	/**
	 * Returns a point with its triggering player set, or null once the attempt count or elapsed
	 * milliseconds exceed the configured limits.
	 */
	public RandomSpawnPoint getRandomSpawnablePoint() {

		// check if we aren't stuck
		long startTime = System.currentTimeMillis();
		int attempt = 0;

		int spawnRadiusMax = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMax();
		int spawnRadiusMin = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMin();
		// Squared so it can be compared with distanceSquared without a square root; a min radius
		// of 24 gives 576.
		int minRadiusSquared = Numbers.floor(Math.pow(spawnRadiusMin, 2));
		int spawnRadiusY = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusY();
		AbstractPlayer player = null;
		RandomSpawnPoint point = null;
		
		generatePoint:
		while (true) {
			attempt++;

			// Every pass counts here, including those that skip because of an unloaded chunk, a
			// missing snapshot or a point too close to a player.
			if (attempt > getMaxGenerationAttempts()) {
				return null;
			}

			long timeSpent = System.currentTimeMillis() - startTime;
			if (timeSpent > getMaxGenerationTime()) {
				return null;
			}

			Location location;
		 	Chunk spawnChunk;
				
			// Each attempt picks a fresh random player, so the points spread across the whole
			// group.
			player = this.players.get(Numbers.randomInt(this.players.size()));
			
			AbstractWorld world = player.getWorld();
			location = BukkitAdapter.adapt(player.getLocation());
			
			// find square point based on player max spawn radius
			
			int nx = (int) (location.getX() - spawnRadiusMax) + Numbers.randomInt(spawnRadiusMax * 2);
			// Both axes are offset by a random amount of up to twice the radius from the player
			// minus the radius; x = 100.5 with radius 40 starts at 60 and reaches about 140.
			int nz = (int) (location.getZ() - spawnRadiusMax) + Numbers.randomInt(spawnRadiusMax * 2);
			
			Location spawnLocation = new Location(location.getWorld(), nx, 0, nz);
			
			// skip if the spawn chunk isn't loaded; chunks must not be loaded here
			if (!world.isChunkLoaded(spawnLocation.getBlockX() >> 4, spawnLocation.getBlockZ() >> 4)) {
				MythicLogger.debug(DebugLevel.CLOCK, "! Skipping player, area chunks not loaded.");
				continue generatePoint;
			}
			int scx = spawnLocation.getBlockX() >> 4;
			int scz = spawnLocation.getBlockZ() >> 4;
			
			// get a snapshot of the spawn chunk
			ChunkSnapshot chunkSnapshot;
			if (ServerVersion.isFolia()) {
				// The snapshot keeps the top-block height data, which getHighestBlockYAt needs,
				// and leaves out biome data; once joined it is read from this thread.
				chunkSnapshot = Schedulers.of(spawnLocation).supply(() -> {
					final Chunk spawnChunk1 = spawnLocation.getWorld().getChunkAt(scx, scz, false);
					return spawnChunk1 != null && spawnChunk1.isLoaded() ? spawnChunk1.getChunkSnapshot(true, false, false) : null;
				}).join();
			} else {
				spawnChunk = spawnLocation.getWorld().getChunkAt(scx, scz, false);
				chunkSnapshot = spawnChunk != null && spawnChunk.isLoaded() ? spawnChunk.getChunkSnapshot(true, false, false) : null;
			}
			if (chunkSnapshot == null) {
				continue generatePoint;
			}
			
		 	// get y coordinate 
		 	int ny = (int) (location.getY() - spawnRadiusY) + Numbers.randomInt(spawnRadiusY * 2);
			// Player y 64 with y radius 8 gives 56 to about 72, but if the column's top block is
			// at 60 the cap is 62, so ny becomes 62.
			int maxHeight = chunkSnapshot.getHighestBlockYAt(getLocalCoordinate(nx), getLocalCoordinate(nz)) + 2;
			int minHeight = spawnLocation.getWorld().getMinHeight() + 1;
			ny = Math.max(minHeight, Math.min(ny, maxHeight));
			spawnLocation.setY(ny);
			
			// check for distance to player
			for (AbstractPlayer clusterPlayer : this.players) {
			 	Location playerLocation = BukkitAdapter.adapt(clusterPlayer.getLocation());
				// The world check comes first because Location.distanceSquared throws when the two
				// locations are in different worlds.
				if (spawnLocation.getWorld().equals(playerLocation.getWorld()) && spawnLocation.distanceSquared(playerLocation) < minRadiusSquared) {
					MythicLogger.debug(DebugLevel.CLOCK, "! Too close to player, skipping");
					continue generatePoint;
				}
			}
			
			SpawnPointType type;
			BlockData spawnBlock = chunkSnapshot.getBlockData(getLocalCoordinate(spawnLocation.getBlockX()), spawnLocation.getBlockY(), getLocalCoordinate(spawnLocation.getBlockZ()));
			// Liquid at the first chosen block ends the search at once, skipping the Y reset and
			// half-block shift below, so that point stays at the block center.
			if (spawnBlock.getMaterial() == Material.LAVA || spawnBlock.getMaterial() == Material.WATER) {
				if (spawnBlock.getMaterial() == Material.LAVA) {
					MythicLogger.debug(DebugLevel.CLOCK, "+ Found lava. Adding Lava point");
					point = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center(), SpawnPointType.LAVA);
				} else {
					MythicLogger.debug(DebugLevel.CLOCK, "+ Found water. Adding Sea point");
					point = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center(), SpawnPointType.SEA);
				}
				break generatePoint;
			} else {
				MythicLogger.debug(DebugLevel.CLOCK, "+ Adding Land point");
				type = null;
				
				if (spawnBlock.getMaterial().isSolid()) {
					type = SpawnPointType.LAND;
				} else {
					// attempt to find solid ground below location
					for (int j = 0; j < spawnRadiusY * 2; j++) {
						if (ny - 1 < minHeight || ny > maxHeight) {
							break;
						}
						--ny;
						spawnLocation.setY(ny);
						spawnBlock = chunkSnapshot.getBlockData(getLocalCoordinate(spawnLocation.getBlockX()), spawnLocation.getBlockY(), getLocalCoordinate(spawnLocation.getBlockZ()));
						if (spawnBlock.getMaterial() == Material.WATER) {
							type = SpawnPointType.SEA;
							break;
						}
						if (spawnBlock.getMaterial() == Material.LAVA) {
							type = SpawnPointType.LAVA;
							break;
						}
						if (spawnBlock.getMaterial().isSolid()) {
							type = SpawnPointType.LAND;
							break;
						}
					}
					if (type == null) {
						continue generatePoint;
					}
				}

				if (type == SpawnPointType.LAND) {
					// check for solid blocks above
					for (int k = 1; k < 3; k++) {
						spawnLocation.setY(spawnLocation.getY() + 1.0D);
						spawnBlock = chunkSnapshot.getBlockData(getLocalCoordinate(spawnLocation.getBlockX()), spawnLocation.getBlockY(), getLocalCoordinate(spawnLocation.getBlockZ()));
						if (spawnBlock.getMaterial().isSolid()) {
							type = null;
							break;
						}
					}
				}
				if (type == null) {
					MythicLogger.debug(DebugLevel.CLOCK, "! Couldn't find land position this time");
					continue generatePoint;
				}
			}

			// get location where mobs will spawn on the ground
			spawnLocation.setY(ny);

			// create the spawn point
			if (type == SpawnPointType.LAND) {
				// Land points are raised half a block from the centered ground block, while liquid
				// found on the way down is lowered half a block.
				point = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center().add(0, 0.5, 0), type);
			} else {
				point = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center().subtract(0, 0.5, 0), type);
			}
			break;
		}
		
		// The triggering player is the one picked on the attempt that succeeded.
		point.setTriggeringPlayer(player);
		return point;
	}
	
	private int getMaxGenerationTime() {
		return this.manager.getPlugin().getConfiguration().getRandomSpawningMaxGenerationTimeMillis();
	}
	
	private int getMaxGenerationAttempts() {
		return this.manager.getPlugin().getConfiguration().getRandomSpawningMaxGenerationAttempts();
		
	}

	/**
	 * Java's % keeps the sign, so negatives are shifted into 0 to 15: 33 gives 1, -1 gives 15, -17
	 * gives 15.
	 */
	private int getLocalCoordinate(int coordinate) {
		int local = coordinate % 16;
		return local < 0 ? (local + 16) : local;
	}

	@Data
	public static class LocalMobData {
		private Collection<Entity> localMobs = new ArrayList<>();
		private Map<SpawnCategory, Integer> localMobCount = Maps.newConcurrentMap();

		/**
		 * Stays null until the first getLocalMobTypes call, which builds the counts from localMobs
		 * and caches them, so entities added to localMobs after that call are not counted.
		 */
		private Map<String, Integer> localMobTypes = null;

		public Map<String, Integer> getLocalMobTypes() {
			if (localMobTypes != null)
				return localMobTypes;
			localMobTypes = Maps.newConcurrentMap();
			for (Entity entity : this.localMobs) {
				String mobType = entity.getPersistentDataContainer().getOrDefault(MobKeys.TYPE, PersistentDataType.STRING, entity.getType().toString());
				localMobTypes.compute(mobType, (k, v) -> (v == null) ? 1 : v + 1);
			}
			return localMobTypes;
		}
	}
}
