package io.lumine.mythic.core.spawning.random.generators;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.lib.math3.ml.clustering.Cluster;
import io.lumine.mythic.bukkit.utils.lib.math3.ml.clustering.DBSCANClusterer;
import io.lumine.mythic.bukkit.utils.lib.math3.ml.clustering.DoublePoint;
import io.lumine.mythic.core.spawning.random.PlayerGroup;
import io.lumine.mythic.core.spawning.random.RandomSpawnGenerator;
import io.lumine.mythic.core.spawning.random.RandomSpawnPoint;
import io.lumine.mythic.core.spawning.random.RandomSpawner;
import io.lumine.mythic.core.spawning.random.RandomSpawnerManager;
import io.lumine.mythic.core.spawning.random.SpawnPointType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.SpawnCategory;

public class ClusterGenerator extends RandomSpawnGenerator {

    // Tracks groups that already have a spawn task in-flight, keyed by the anchor
    // player's UUID. Without this guard, subsequent ticks could schedule another
    // evaluation for the same group before the pending one has finished.
    private final Set<UUID> inFlightGroups = ConcurrentHashMap.newKeySet();

    public ClusterGenerator(RandomSpawnerManager manager) {
        super(manager);
    }

    protected boolean isApplicableWorld(AbstractWorld world) {
        // We can skip if the world has no config
        return this.getManager().getRandomSpawnersAdd().containsKey(world.getName());
    }

    protected Map<SpawnPointType, List<RandomSpawner>> getApplicableSpawners(RandomSpawnPoint point) {
        // The stored map is cast without a type check, so its values are assumed to be lists of
        // spawners keyed by point type.
        return (Map) this.getManager().getRandomSpawnersAdd().get(point.getWorld().getName());
    }

    @Override
    public void tick() {

        // Run for each loaded world
        for (AbstractWorld world : getPlugin().getBootstrap().getWorlds()) {
            if (world.getPlayers().isEmpty()) continue;

            if (!isApplicableWorld(world)) continue;

            // Get the various player groups
            List<PlayerGroup> playerGroups = getPlayerGroups(world);

            // Get the local mob cap for this world. If we are already at the world cap, we can skip this world
            MythicSpawnState spawnState = this.getPlugin().getVolatileCodeHandler().getSpawningHandler().getSpawnState(world);
            // The check is strictly greater, so a world sitting exactly at the cap still gets
            // spawn attempts.
            if (spawnState.getMonsterCount() > this.getManager().getMythicMobCap(spawnState)) continue;

            // Randomize the groups list
            Collections.shuffle(playerGroups);

            // Resolve config values once per tick (not per group)
            double limitMultiplier = this.getPlugin().getConfiguration().getRandomSpawningLimitMultiplier();
            double groupMultiplier = this.getPlugin().getConfiguration().getRandomSpawningGroupMultiplier();

            // For each group of players in this world...
            for (PlayerGroup playerGroup : playerGroups) {
                if (playerGroup.getPlayers().isEmpty()) continue;

                // Anchor the group by the first player so we can skip groups that
                // already have a spawn task in-flight.
                AbstractPlayer anchorPlayer = (AbstractPlayer) playerGroup.getPlayers().get(0);
                UUID anchorId = anchorPlayer.getUniqueId();
                // add returns false when the anchor is already present, so a group whose previous
                // task has not finished is skipped this tick. The finally block below always
                // removes the anchor, even when evaluation throws.
                if (!this.inFlightGroups.add(anchorId)) continue;

                Location anchor = BukkitAdapter.adapt(anchorPlayer.getLocation());
                // The task runs on the scheduler chosen for the anchor's location, not on the
                // caller's thread. The group and spawn state it uses are the ones captured this
                // tick.
                Schedulers.of(anchor).run(() -> {
                    try {
                        evaluateGroup(playerGroup, spawnState, limitMultiplier, groupMultiplier);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        this.inFlightGroups.remove(anchorId);
                    }
                });
            }
        }
    }

    private void evaluateGroup(PlayerGroup playerGroup, MythicSpawnState spawnState,
                               double limitMultiplier, double groupMultiplier) {

        double localMobCap = spawnState.getMaxMobsPerPlayer() * limitMultiplier;
        // If we have multiple players in the group, scale the mob cap by the group multiplier for each additional player
        if (playerGroup.getPlayers().size() > 1) {
            // For example, with 70 max mobs per player, a limit multiplier of 1, 3 players and a
            // group multiplier of 0.5, the cap is 70 * 1 * (1 + 2 * 0.5) = 140. For 2 players the cap
            // is multiplied by one plus the group multiplier.
            localMobCap *= 1 + (playerGroup.getPlayers().size() - 1) * groupMultiplier;
        }

        // Compute local mob data once for the entire group
        PlayerGroup.LocalMobData localMobData = playerGroup.getLocalMobData(localMobCap);
        Map<SpawnCategory, Integer> mobTypeCounts = localMobData.getLocalMobCount();
        int localMobCount = 0;
        for (int mobCount : mobTypeCounts.values()) {
            localMobCount += mobCount;
        }

        Integer localMonsterCount = mobTypeCounts.getOrDefault(SpawnCategory.MONSTER, 0);

        // If the local monster count for this group is already over the local cap, we can skip this group
        if (localMonsterCount > localMobCap) {
            return;
        }
        // If the local mob count is over 2x the local cap, we can skip this group
        if (localMobCount > localMobCap * 2) {
            return;
        }

        // Compute a likely place for a mob to spawn
        RandomSpawnPoint spawnLocation = playerGroup.getRandomSpawnablePoint();
        // No spawnable point was found for this group on this attempt.
        if (spawnLocation == null) return;

        // Ensure the local mob count and player count are set
        spawnLocation.setNearbyPlayers(playerGroup.getPlayers().size());
        spawnLocation.setLocalMobCount(localMobCount);

        // If any DENY spawner denies the spawn, we can skip this group
        for (RandomSpawner denySpawner : this.getManager().getRandomSpawnersDeny()) {
            // Deny spawners are checked before the world's add spawners, so one match blocks every
            // spawner.
            if (denySpawner.checkSpawn(spawnLocation)) {
                return;
            }
        }

        // Attempt to spawn a mob at this location, but we need to check the spawners first
        Map<SpawnPointType, List<RandomSpawner>> applicableSpawners = this.getApplicableSpawners(spawnLocation);
        // No add spawners are configured for the spawn point's world.
        if (applicableSpawners == null) return;

        // Check each of the available spawners for this type of spawn point. The first one that returns true will be used. If none return true, the mob will not spawn.
        for (RandomSpawner spawner : applicableSpawners.getOrDefault(spawnLocation.getPointType(), Collections.emptyList())) {
            if (spawner.checkSpawn(spawnLocation)) {
                // If there is a spawner max mob count, check against local data
                if (spawner.getMaxSpawnerMobCount() > 0) {
                    Map<String, Integer> localMobTypes = localMobData.getLocalMobTypes();
                    int count = 0;
                    for (String type : spawner.getConfiguredMobTypes()) {
                        count += localMobTypes.getOrDefault(type, 0);
                    }
                    // The count sums every configured type, so a spawner with several types shares
                    // one limit across all of them.
                    if (count >= spawner.getMaxSpawnerMobCount()) {
                        continue;
                    }
                }

                // The spawn is scheduled for the spawn point's own location, which may fall under
                // a different scheduler than the anchor's.
                Schedulers.of(BukkitAdapter.adapt(spawnLocation.getLocation())).run(() -> spawner.spawn(spawnLocation));
                break;
            }
        }

    }

    /**
     * Gets the player groups for the given world
     *
     * @param world The world to get the player groups for
     * @return The player groups
     */
    private List<PlayerGroup> getPlayerGroups(AbstractWorld world) {
        double groupingRadius = this.getPlugin().getConfiguration().getRandomSpawningGroupDistance();

        // Build a 2D (x/z) point for each player
        List<AbstractPlayer> playerList = world.getPlayers();
        int playerCount = playerList.size();
        List<DoublePoint> points = new ArrayList<>(playerCount);
        // Map from DoublePoint to the player's index in playerList
        IdentityHashMap<DoublePoint, Integer> pointIndex = new IdentityHashMap<>(playerCount);
        for (int i = 0; i < playerCount; i++) {
            AbstractLocation loc = playerList.get(i).getLocation();
            // Height is ignored, so players stacked vertically within the radius are grouped
            // together.
            DoublePoint dp = new DoublePoint(new double[]{ loc.getX(), loc.getZ() });
            points.add(dp);
            pointIndex.put(dp, i);
        }

        // With a minimum of 0 neighbours every point counts as a core point, so no player is
        // dropped as noise. A lone player forms a group of one.
        DBSCANClusterer<DoublePoint> clusterer = new DBSCANClusterer<>(groupingRadius, 0);

        List<PlayerGroup> clusters = new ArrayList<>();
        List<Cluster<DoublePoint>> foundClusters = clusterer.cluster(points);
        for (Cluster<DoublePoint> cluster : foundClusters) {
            List<AbstractPlayer> clusterEntities = new ArrayList<>(cluster.getPoints().size());
            for (DoublePoint dp : cluster.getPoints()) {
                clusterEntities.add(playerList.get(pointIndex.get(dp)));
            }
            clusters.add(new PlayerGroup(this.getManager(), world, clusterEntities));
        }

        return clusters;
    }
}
