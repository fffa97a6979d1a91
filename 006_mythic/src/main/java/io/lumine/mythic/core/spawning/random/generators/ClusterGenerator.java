/*
 * Each tick, every world that has players and an entry in the manager's per-world add-spawner map
 * has its players clustered into groups by X/Z distance. Each group is checked against the world
 * monster cap and its own local caps, and a random spawnable point near it is picked. The spawners
 * registered for that point's type are then tried in list order, and the first one that passes its
 * checks is scheduled to spawn on the main thread. isApplicableWorld and getApplicableSpawners
 * both read that map by world name.
 */
package io.lumine.mythic.core.spawning.random.generators;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.bukkit.utils.Schedulers;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.entity.SpawnCategory;

public class ClusterGenerator extends RandomSpawnGenerator {

    public ClusterGenerator(RandomSpawnerManager manager) {
        super(manager);
    }

    protected boolean isApplicableWorld(AbstractWorld world) {
        return this.getManager().getRandomSpawnersAdd().containsKey(world.getName());
    }

    protected Map<SpawnPointType, List<RandomSpawner>> getApplicableSpawners(RandomSpawnPoint point) {
        return this.getManager().getRandomSpawnersAdd().get(point.getWorld().getName());
    }

    @Override
    public void tick() {
        System.currentTimeMillis();
        for (final AbstractWorld world : this.getPlugin().getBootstrap().getWorlds()) {
            if (world.getPlayers().isEmpty())
                continue;
            if (!this.isApplicableWorld(world))
                continue;
            final List<PlayerGroup> playerGroups = this.getPlayerGroups(world);
            final MythicSpawnState spawnState = this.getPlugin().getVolatileCodeHandler().getSpawningHandler().getSpawnState(world);
            int mythicCap = this.getManager().getMythicMobCap(spawnState);
            // The world is skipped only when the monster count is strictly above the cap, so a
            // count equal to the cap still allows spawning.
            if (spawnState.getMonsterCount() > mythicCap)
                continue;
            // Shuffling the groups varies which group is served first on each tick.
            Collections.shuffle(playerGroups);
            for (final PlayerGroup playerGroup : playerGroups) {
                final PlayerGroup.LocalMobData localMobData = playerGroup.getLocalMobData();
                final Map<SpawnCategory, Integer> mobTypeCounts = localMobData.getLocalMobCount();
                // Sums every spawn category near the group, so it is a total rather than just
                // monsters.
                final Integer localMobCount = mobTypeCounts.values().stream().reduce(0, Integer::sum);
                final Integer localMonsterCount = mobTypeCounts.getOrDefault(SpawnCategory.MONSTER, 0);
                // For example, 70 max mobs per player with a limit multiplier of 1.0 gives 70; a
                // group of three players with a group multiplier of 1.5 becomes 70 × 2 × 1.5 =
                // 210. A group of two is multiplied by the group multiplier alone.
                double localMobCap = spawnState.getMaxMobsPerPlayer() * this.getPlugin().getConfiguration().getRandomSpawningLimitMultiplier();
                if (playerGroup.getPlayers().size() > 1)
                    localMobCap *= (playerGroup.getPlayers().size() - 1) * this.getPlugin().getConfiguration().getRandomSpawningGroupMultiplier();
                // Monsters are held to the cap, while all mobs together may reach twice the cap.
                if (localMonsterCount > localMobCap || localMobCount > localMobCap * 2)
                    continue;
                final RandomSpawnPoint spawnLocation = playerGroup.getRandomSpawnablePoint();
                // A group with no spawnable point gets no spawn this tick.
                if (spawnLocation == null)
                    continue;
                spawnLocation.setNearbyPlayers(playerGroup.getPlayers().size());
                spawnLocation.setLocalMobCount(localMobCount);
                for (final RandomSpawner spawner : this.getApplicableSpawners(spawnLocation).getOrDefault(spawnLocation.getPointType(), Collections.emptyList())) {
                    if (!spawner.checkSpawn(spawnLocation))
                        continue;
                    // A maximum of zero or less turns off the per-spawner limit.
                    if (spawner.getMaxSpawnerMobCount() > 0) {
                        final Map<String, Integer> localMobTypes = localMobData.getLocalMobTypes();
                        int count = 0;
                        for (final String type : spawner.getConfiguredMobTypes()) {
                            count += localMobTypes.getOrDefault(type, 0);
                        }
                        // The limit counts only mobs near this group whose types are configured on
                        // this spawner.
                        if (count >= spawner.getMaxSpawnerMobCount())
                            continue;
                    }
                    // The spawn is run through the sync scheduler, and the break limits each group
                    // to one spawn per tick.
                    Schedulers.sync().run(() -> spawner.spawn(spawnLocation));
                    break;
                }
            }
        }
    }

    // Groups players by their horizontal (X/Z) position using DBSCAN clustering
    private List<PlayerGroup> getPlayerGroups(final AbstractWorld world) {
        final double groupingRadius = this.getPlugin().getConfiguration().getRandomSpawningGroupDistance();
        final List<DoublePoint> points = world.getPlayers().stream().map((e) -> new DoublePoint(new double[]{e.getLocation().getX(), e.getLocation().getZ()})).collect(Collectors.toList());
        // With a minimum of zero neighbours every point counts as a core point, so a lone player
        // still forms a group of one.
        DBSCANClusterer<DoublePoint> clusterer = new DBSCANClusterer<>(groupingRadius, 0);
        List<PlayerGroup> clusters = new ArrayList<>();
        clusterer.cluster(points).forEach(cluster -> {
            // Each clustered point is mapped back to its player through its index in points, which
            // was built in the same order as world.getPlayers().
            List<AbstractPlayer> clusterEntities = cluster.getPoints().stream().map((dp) -> (AbstractPlayer) world.getPlayers().get(points.indexOf(dp))).collect(Collectors.toList());
            clusters.add(new PlayerGroup(this.getManager(), world, clusterEntities));
        });
        return clusters;
    }
}
