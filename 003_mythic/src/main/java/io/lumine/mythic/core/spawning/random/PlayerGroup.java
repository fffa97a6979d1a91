/*
 * Finds the mobs around a group of players who share a world and picks random places near them
 * where a mob could spawn. PlayerGroup holds the manager, the world and the players; both scans
 * read radius, attempt and time limits from the plugin configuration on each call. getLocalMobData
 * walks the loaded chunks around every player and gathers their entities into a LocalMobData,
 * counting them by spawn category. getRandomSpawnablePoint repeatedly picks a player and a random
 * nearby block, rejecting it until it finds water, lava or standable ground, or until its limits
 * run out.
 */
package io.lumine.mythic.core.spawning.random;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.logging.MythicLogger;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.persistence.PersistentDataType;

@Data
public class PlayerGroup {

    /**
     * Cached once so that a category's ordinal can index the per-category count array directly.
     */
    private static final SpawnCategory[] SPAWN_CATEGORIES = SpawnCategory.values();

    private final RandomSpawnerManager manager;
    private final AbstractWorld world;
    private final List<AbstractPlayer> players;

    /**
     * The list reference is stored as given, so later changes to the caller's list are seen by
     * both scans.
     */
    public PlayerGroup(RandomSpawnerManager manager, AbstractWorld world, List<AbstractPlayer> clusterEntities){
        this.manager = manager;
        this.players = clusterEntities;
        this.world = world;
    }

    /**
     * With an infinite cap the early-stop test never passes, so every chunk around every player is
     * scanned.
     */
    public LocalMobData getLocalMobData() {
        return getLocalMobData(Double.POSITIVE_INFINITY);
    }

    public LocalMobData getLocalMobData(double localMobCap) {
        LocalMobData localMobData = new LocalMobData();

        int spawnRadiusMax = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMax();
        // Integer division: a radius of 40 gives 2, so the scan covers a 5 by 5 square of chunks
        // around each player.
        int chunkRadius = spawnRadiusMax / 16;
        World bukkitWorld = BukkitAdapter.adapt(world);
        VolatileWorldHandler worldHandler = getManager().getPlugin().getVolatileCodeHandler().getWorldHandler();
        boolean folia = ServerVersion.isFolia();
        int[] categoryCounts = new int[SPAWN_CATEGORIES.length];
        // Only needed with several players, whose squares can overlap; a single player's square
        // has no repeated chunk.
        LongOpenHashSet visited = players.size() > 1
                ? new LongOpenHashSet((2 * chunkRadius + 1) * (2 * chunkRadius + 1))
                : null;
        scan:
        for (AbstractPlayer player : players) {
            AbstractLocation playerLoc = player.getLocation();
            int chunkX = playerLoc.getBlockX() >> 4;
            int chunkZ = playerLoc.getBlockZ() >> 4;
            for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
                for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                    int cx = dx + chunkX;
                    int cz = dz + chunkZ;
                    // Packs cx into the high 32 bits and cz into the low 32, masking cz so a
                    // negative value does not fill the high bits; add returns false for a chunk
                    // already counted.
                    if (visited != null && !visited.add(((long) cx << 32) | (cz & 0xFFFFFFFFL))) continue;
                    // On Folia, chunks owned by another region are skipped rather than read from
                    // this thread.
                    if (folia && !Bukkit.isOwnedByCurrentRegion(bukkitWorld, cx, cz)) continue;
                    for (Entity entity : worldHandler.getLoadedChunkEntities(world, cx, cz)) {
                        localMobData.getLocalMobs().add(entity);
                        categoryCounts[entity.getSpawnCategory().ordinal()]++;
                    }
                    // Tested after each whole chunk, so the counts can pass the cap by one chunk's
                    // entities. With a cap of 10, the scan stops once 11 monsters or more than 20
                    // entities in total have been gathered, and the result is then partial.
                    if (categoryCounts[SpawnCategory.MONSTER.ordinal()] > localMobCap
                            || localMobData.getLocalMobs().size() > localMobCap * 2) {
                        break scan;
                    }
                }
            }
        }

        // Only non-zero categories are stored, so a category missing from the map means none were
        // found.
        for (int i = 0; i < categoryCounts.length; i++) {
            if (categoryCounts[i] > 0) {
                localMobData.getLocalMobCount().put(SPAWN_CATEGORIES[i], categoryCounts[i]);
            }
        }
        return localMobData;
    }

    public RandomSpawnPoint getRandomSpawnablePoint() {
        long startTime = System.currentTimeMillis();

        int spawnRadiusMax = getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMax();
        Numbers.floor(Math.pow(spawnRadiusMax, 2));
        // Squared so that it can be compared with distanceSquared further down without a square
        // root.
        int spawnRadiusMinSq = Numbers.floor(Math.pow(getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusMin(), 2));
        int spawnRadiusY =  getManager().getPlugin().getConfiguration().getRandomSpawningPlayerRadiusY();

        RandomSpawnPoint spawnPoint = null;
        int attempt = 0;
        attempts:
        while (true) {
            attempt++;
            // Both limits are checked before each attempt; when either runs out, null means no
            // point was found.
            if (attempt > getMaxGenerationAttempts()) {
                return null;
            }
            if (System.currentTimeMillis() - startTime > getMaxGenerationTime()) {
                return null;
            }
            // A fresh random player is chosen on every attempt, which spreads the candidate points
            // across the whole group.
            AbstractPlayer player = players.get(Numbers.randomInt(players.size()));

            //Choose an XZ at random
            AbstractWorld world = player.getWorld();
            Location location = BukkitAdapter.adapt(player.getLocation());

            // The cast truncates the shifted coordinate: a player at x 100.7 with a radius of 64
            // gives 36, plus an offset from Numbers.randomInt(128).
            int nx = (int) (location.getX() - spawnRadiusMax) + Numbers.randomInt(spawnRadiusMax * 2);
            int nz = (int) (location.getZ() - spawnRadiusMax) + Numbers.randomInt(spawnRadiusMax * 2);

            Location spawnLocation = new Location(location.getWorld(), nx, 0, nz);
            int scx = spawnLocation.getBlockX() >> 4;
            int scz = spawnLocation.getBlockZ() >> 4;
            if (ServerVersion.isFolia() && !Bukkit.isOwnedByCurrentRegion(spawnLocation.getWorld(), scx, scz)) {
                continue;
            }
            // Unloaded chunks are skipped. getChunkAt below is called with generate set to false,
            // so it does not generate new terrain.
            if (!world.isChunkLoaded(scx, scz)) {
                MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "! Skipping player, area chunks not loaded.");
                continue;
            }
            Chunk spawnChunk = spawnLocation.getWorld().getChunkAt(scx, scz, false);
            if (spawnChunk == null || !spawnChunk.isLoaded()) continue;
            int ny = (int) (location.getY() - spawnRadiusY) + Numbers.randomInt(spawnRadiusY * 2);

            int maxBlockY = spawnLocation.getWorld().getMaxHeight() - 1;
            // The candidate Y may rise at most two blocks above the highest block in that column,
            // and it also stays three below the world's top. With a top of 320 and a highest block
            // at 70, the limit is 72.
            int maxHeight = Math.min(spawnLocation.getWorld().getHighestBlockYAt(nx, nz) + 2, maxBlockY - 2);
            int minHeight = spawnLocation.getWorld().getMinHeight() + 1;
            // clamp
            ny = Math.clamp(ny, minHeight, maxHeight);
            spawnLocation.setY(ny);

            // Check player doesn't stand nearby
            for (AbstractPlayer clusterPlayer : players) {
                Location playerLocation = BukkitAdapter.adapt(clusterPlayer.getLocation());
                if (spawnLocation.getWorld().equals(playerLocation.getWorld()) && (spawnLocation.distanceSquared(playerLocation) < spawnRadiusMinSq)) {
                    MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "! Too close to player, skipping");
                    continue attempts;
                }
            }

            BlockData spawnBlock = spawnLocation.getBlock().getBlockData();
            if ((spawnBlock.getMaterial() == Material.LAVA) || (spawnBlock.getMaterial() == Material.WATER)) {

                if (spawnBlock.getMaterial() == Material.LAVA) {
                    MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "+ Found lava. Adding Lava point");
                    spawnPoint = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center(), SpawnPointType.LAVA);
                } else {
                    MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "+ Found water. Adding Sea point");
                    spawnPoint = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center(), SpawnPointType.SEA);
                }
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "+ Adding Land point");
                //Are we in the air, dropping down onto the ground?
                SpawnPointType type = null;
                // From a non-solid block, steps down at most twice the vertical radius and stops
                // at the first water, lava or solid block. A column with none of these, or one
                // that reaches minHeight, makes the attempt retry.
                if (!spawnBlock.getMaterial().isSolid()) {
                    for (int j = 0; j < spawnRadiusY * 2; j++) {
                        if (ny - 1 < minHeight || ny > maxHeight) {
                            break;
                        }
                        ny -= 1;
                        spawnLocation.setY(ny);
                        spawnBlock = spawnLocation.getBlock().getBlockData();
                        if (spawnBlock.getMaterial() == Material.WATER) {
                            type = SpawnPointType.SEA;
                            break;
                        } else if (spawnBlock.getMaterial() == Material.LAVA) {
                            type = SpawnPointType.LAVA;
                            break;
                        } else if (spawnBlock.getMaterial().isSolid()) {
                            type = SpawnPointType.LAND;
                            break;
                        }
                    }
                    if (type == null) continue;
                } else {
                    type = SpawnPointType.LAND;
                }

                // Is 2 high of solid?
                if (type == SpawnPointType.LAND) {
                    // Checks the two blocks above the ground (Y+1 and Y+2). If either is solid
                    // there is no headroom and the point is dropped.
                    for (int k = 1; k < 3; k++) {
                        spawnLocation.setY(spawnLocation.getY() + 1);
                        spawnBlock = spawnLocation.getBlock().getBlockData();
                        if (spawnBlock.getMaterial().isSolid()) {
                            type = null;
                            break;
                        }
                    }
                }

                if (type == null) {
                    MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "! Couldn't find land position this time");
                    continue;
                }

                // The headroom check moved Y upward, so it is reset to the ground or liquid block
                // found.
                spawnLocation.setY(ny);

                if (type == SpawnPointType.LAND) {
                    // Land points sit half a block above the ground block's center. Liquids
                    // reached by dropping down sit half a block below their block's center.
                    spawnPoint = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center().add(0, 0.5, 0), type);
                } else {
                    spawnPoint = new RandomSpawnPoint(BukkitAdapter.adapt(spawnLocation).center().subtract(0, 0.5, 0), type);
                }
            }
            // Records the player whose position seeded this point.
            spawnPoint.setTriggeringPlayer(player);
            return spawnPoint;
        }
    }

    private int getMaxGenerationTime() {
        return manager.getPlugin().getConfiguration().getRandomSpawningMaxGenerationTimeMillis();
    }

    private int getMaxGenerationAttempts() {
        return manager.getPlugin().getConfiguration().getRandomSpawningMaxGenerationAttempts();
    }

    @Data
    public static class LocalMobData {
        private Collection<Entity> localMobs;
        private Map<SpawnCategory, Integer> localMobCount;
        private Map<String, Integer> localMobTypes = null;

        /**
         * Starts empty; getLocalMobData fills the list and count map directly through their
         * getters.
         */
        public LocalMobData(){
            localMobs = new ArrayList<>();
            localMobCount = Maps.newConcurrentMap();
        }

        /**
         * Gets a map of the types of mobs and their quantity nearby.
         */
        public Map<String, Integer> getLocalMobTypes() {
            // Built on the first call and cached, so entities added to localMobs afterwards are
            // not reflected.
            if (localMobTypes != null) return localMobTypes;
            localMobTypes = Maps.newConcurrentMap();
            for (Entity entity : localMobs) {
                // Uses the type stored under MobKeys.TYPE in the entity's persistent data, falling
                // back to its vanilla entity type name, so unmarked entities are grouped by
                // vanilla type.
                String mobType = entity.getPersistentDataContainer().getOrDefault(MobKeys.TYPE, PersistentDataType.STRING, entity.getType().toString());
                localMobTypes.compute(mobType, (k, v) -> (v == null) ? 1 : v + 1);
            }
            return localMobTypes;
        }

    }
}
