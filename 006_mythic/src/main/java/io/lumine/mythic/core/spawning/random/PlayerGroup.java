/*
 * Groups nearby players in one world for random spawning: it records the chunks around them,
 * counts the entities in those chunks, and searches for a spawn point near a randomly chosen
 * member. The constructor fills localChunks once, and getLocalMobData reads entities from that
 * fixed set, so later player movement is not reflected there. getRandomSpawnablePoint retries
 * random columns until it finds liquid, or solid ground with two free blocks above, or until the
 * configured attempt count or time budget runs out and it returns null. Radii and limits are read
 * from the plugin configuration through the manager on each call.
 */
package io.lumine.mythic.core.spawning.random;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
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

@Data
public class PlayerGroup {
    final private RandomSpawnerManager manager;
    final private AbstractWorld world;
    final private List<AbstractPlayer> players;
    /**
     * Concurrent set, so chunks shared by overlapping player areas are stored only once.
     */
    final private Collection<Chunk> localChunks = Sets.newConcurrentHashSet();

    public PlayerGroup(RandomSpawnerManager manager, AbstractWorld world, List<AbstractPlayer> clusterEntities) {
        this.manager = manager;
        this.players = clusterEntities;
        this.world = world;

        var spawnRadiusMax = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMax();
        // Integer division: a 40-block maximum radius gives 2, so each player contributes a 5 by 5
        // square of chunks centred on their own; radii under 16 give only the player's chunk.
        int chunkRadius = spawnRadiusMax / 16;
        World bukkitWorld = BukkitAdapter.adapt(world);

        for (var player : players) {
            Location playerLocation = BukkitAdapter.adapt(player.getLocation());
            int chunkX = playerLocation.getChunk().getX();
            int chunkZ = playerLocation.getChunk().getZ();
            for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
                for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                    var chunk = bukkitWorld.getChunkAt(dx + chunkX, dz + chunkZ, false); // Don't generate missing chunks
                    localChunks.add(chunk);
                }
            }
        }
    }

    /**
     * Each call walks every entity in the recorded chunks and tallies them by SpawnCategory;
     * compute starts a count at 1 and increments it afterwards.
     */
    public LocalMobData getLocalMobData() {
        LocalMobData localMobData = new LocalMobData();
        for (var chunk : localChunks) {
            for (var entity : chunk.getEntities()) {
                localMobData.getLocalMobs().add(entity);
                localMobData.getLocalMobCount().compute(entity.getSpawnCategory(),
                        (k, v) -> v == null ? 1 : v + 1);
            }
        }
        return localMobData;
    }

    /**
     * Picks a random spawn point around a random player of this group.
     * 
     * @return the spawn point, or null if none was found within the configured attempts or time
     */
    public RandomSpawnPoint getRandomSpawnablePoint() {
        long startTime = System.currentTimeMillis();
        var spawnRadiusMax = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMax();

        // Radii are compared squared so distanceSquared can be used without a square root; a
        // 24-block minimum becomes 576.
        var spawnRadiusMaxSq = Numbers.floor(Math.pow(spawnRadiusMax, 2));
        var spawnRadiusMinSq = Numbers.floor(Math
                .pow(getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMin(), 2));
        var spawnRadiusY = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusY();

        Location spawnLocation;
        int attempt = 0;
        attemptLoop: while (true) {
            attempt++;
            // Both limits are checked at the top of each pass, including passes reached by
            // continue, so every rejected candidate counts toward them.
            if (attempt > getMaxGenerationAttempts()) {
                return null;
            }
            if (System.currentTimeMillis() - startTime > getMaxGenerationTime()) {
                return null;
            }

            // Find a spawnable point in the world
            final AbstractPlayer player = players.get(Numbers.randomInt(players.size()));
            // The anchor player is drawn again on every attempt, so later attempts may try a
            // different member.
            AbstractWorld world = player.getWorld();
            Location location = BukkitAdapter.adapt(player.getLocation());

            // Generate random point
            // read as nx = new x, ny = new y
            int nx = (int) (location.getX() - spawnRadiusMax) + Numbers.randomInt(spawnRadiusMax * 2);
            // Each coordinate starts radius blocks below the player's and adds Numbers.randomInt
            // of twice the radius; the height is chosen further down.
            int nz = (int) (location.getZ() - spawnRadiusMax) + Numbers.randomInt(spawnRadiusMax * 2);

            spawnLocation = new Location(location.getWorld(), nx, 0, nz);
            // Shifting by 4 turns block into chunk coordinates with floor rounding, so block -1
            // lies in chunk -1; columns in unloaded chunks are skipped rather than loaded.
            if (!world.isChunkLoaded(spawnLocation.getBlockX() >> 4, spawnLocation.getBlockZ() >> 4)) {
                MythicLogger.debug(DebugLevel.CLOCK, "! Skipping player, area chunks not loaded.");
                continue;
            }

            var spawnChunk = spawnLocation.getWorld().getChunkAt(spawnLocation.getBlockX() >> 4, spawnLocation.getBlockZ() >> 4);
            // The first argument asks Bukkit to include the height map, which getHighestBlockYAt
            // below relies on; biome data is not requested.
            var chunkSnapshot = spawnChunk.getChunkSnapshot(true, false, false);

            BlockData spawnBlock;
            // A random height within spawnRadiusY of the player is clamped between one above the
            // world floor and two above the column's highest block; with a highest block at 64 and
            // a roll of 80, ny becomes 66.
            int ny = (int) (location.getY() - spawnRadiusY) + Numbers.randomInt(spawnRadiusY * 2);
            var maxHeight = chunkSnapshot.getHighestBlockYAt(getLocalCoordinate(nx), getLocalCoordinate(nz)) + 2;
            var minHeight = spawnLocation.getWorld().getMinHeight() + 1;
            ny = Math.clamp(ny, minHeight, maxHeight);
            spawnLocation.setY(ny);

            for (var clusterPlayer : players) { // Avoid spawning too close to players
                Location playerLocation = BukkitAdapter.adapt(clusterPlayer.getLocation());
                if (!spawnLocation.getWorld().equals(playerLocation.getWorld())) {
                    continue;
                }

                // A single member closer than the minimum radius rejects the whole candidate;
                // members in other worlds are ignored.
                if (spawnLocation.distanceSquared(playerLocation) < spawnRadiusMinSq) {
                    MythicLogger.debug(DebugLevel.CLOCK, "! Too close to player, skipping");
                    continue attemptLoop;
                }
            }

            spawnBlock = chunkSnapshot.getBlockData(getLocalCoordinate(spawnLocation.getBlockX()), spawnLocation.getBlockY(), getLocalCoordinate(spawnLocation.getBlockZ()));
            // A liquid block at the rolled height is used directly, with no headroom check.
            if (spawnBlock.getMaterial() == Material.LAVA || spawnBlock.getMaterial() == Material.WATER) {
                RandomSpawnPoint point;
                if (spawnBlock.getMaterial() == Material.LAVA) { // Lava
                    MythicLogger.debug(DebugLevel.CLOCK, "+ Found lava. Adding Lava point");
                    point = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center(), SpawnPointType.LAVA);
                } else { // Water
                    MythicLogger.debug(DebugLevel.CLOCK, "+ Found water. Adding Sea point");
                    point = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center(), SpawnPointType.SEA);
                }
                return point;
            }

            // Land generation: check for 3 non-solid blocks vertically
            // If that fails, we're going to attempt bumping up downwards onto land

            MythicLogger.debug(DebugLevel.CLOCK, "+ Adding Land point");

            // 1.1 Check that starting block is not solid
            SpawnPointType type = null;
                // From a non-solid start the search walks down at most 2 times spawnRadiusY
                // blocks, stopping at the first water, lava or solid block; hitting the world
                // floor or running out of steps leaves type null and restarts the attempt.
                if (!spawnBlock.getMaterial().isSolid()) {
                // 1.3 Check if move downwards will find solid land
                for (int j = 0; j < spawnRadiusY * 2; j++) {
                    if (ny - 1 < minHeight || ny > maxHeight) {
                         break;
                    }
                    ny--;
                    spawnLocation.setY(ny);
                    spawnBlock = chunkSnapshot.getBlockData(getLocalCoordinate(spawnLocation.getBlockX()), spawnLocation.getBlockY(),
                            getLocalCoordinate(spawnLocation.getBlockZ()));
                    if (spawnBlock
                            .getMaterial() == Material.WATER) {
                        type = SpawnPointType.SEA;
                        break;
                    }
                    if (spawnBlock
                            .getMaterial() == Material.LAVA) {
                        type = SpawnPointType.LAVA;
                        break;
                    }
                    if (spawnBlock
                            .getMaterial().isSolid()) {
                        type = SpawnPointType.LAND;
                        break;
                    }
                }
                // Ground anchor point not found, start again.
                if (type == null) {
                    continue;
                }
            } else {
            	type = SpawnPointType.LAND;
            }

            if (type == SpawnPointType.LAND) {
                // Ground needs the two blocks above it to be non-solid: stone at 68 with air at 69
                // and 70 passes, while a solid block at 69 or 70 clears the type; liquids found
                // while descending skip this check.
                for (int k = 1; k < 3; k++) {
                    spawnLocation.setY(spawnLocation.getY() + 1);
                    spawnBlock = chunkSnapshot.getBlockData(getLocalCoordinate(spawnLocation.getBlockX()), spawnLocation.getBlockY(),
                            getLocalCoordinate(spawnLocation.getBlockZ()));
                    if (spawnBlock.getMaterial().isSolid()) {
                        type = null;
                        break;
                    }
                }
            }

            // Couldn't find an appropriate position this time, retry
            if (type == null) {
                MythicLogger.debug(DebugLevel.CLOCK, "! Couldn't find land position this time");
                continue;
            }

            // Adjust the location to the proper height
            spawnLocation.setY(ny);

            // Return a spawn point
            RandomSpawnPoint point;
            // The headroom probe moved the location up, so its height was reset to ny just before;
            // land points are raised 0.5 from the location's center() and liquid points lowered
            // 0.5.
            if (type == SpawnPointType.LAND) {
                point = new RandomSpawnPoint(
                        BukkitAdapter.adapt(spawnLocation).center().add(0, 0.5, 0),
                        type);
            } else {
                point = new RandomSpawnPoint(
                        BukkitAdapter.adapt(spawnLocation).center().subtract(0, 0.5, 0),
                        type);
            }

            return point;
        }
    }

    private int getMaxGenerationTime() {
        return this.manager.getPlugin().getConfiguration().getRandomSpawningMaxGenerationTimeMillis();
    }
    private int getMaxGenerationAttempts() {
        return this.manager.getPlugin().getConfiguration().getRandomSpawningMaxGenerationAttempts();
    }

    /**
     * Java's % keeps the sign of the dividend, so negatives are shifted up: -17 % 16 is -1, giving
     * 15, the last column of chunk -2.
     */
    private int getLocalCoordinate(int coordinate) {
        int local = coordinate % 16;
        return local < 0 ? local + 16 : local;
    }

    @Data
    public static class LocalMobData {
        private Collection<Entity> localMobs = new ArrayList<>();
        private Map<SpawnCategory, Integer> localMobCount = Maps.newConcurrentMap();
        /**
         * Null until getLocalMobTypes first builds it.
         */
        private Map<String, Integer> localMobTypes = null;

        /**
         * Built on first call from localMobs and cached, so later calls return that same map
         * without recounting; each entity is keyed by the MobKeys.TYPE string in its persistent
         * data, or by its entity type name when that string is absent.
         */
        public Map<String, Integer> getLocalMobTypes() {

            if (localMobTypes != null)
                return localMobTypes;

            localMobTypes = Maps.newConcurrentMap();
            for (var entity : localMobs) {
                var mobType = entity.getPersistentDataContainer().getOrDefault(MobKeys.TYPE, PersistentDataType.STRING,
                        entity.getType().toString());
                localMobTypes.compute(mobType, (k, v) -> v == null ? 1 : v + 1);
            }

            return localMobTypes;
        }
    }
}
