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

import org.bukkit.entity.SpawnCategory;

public class ClusterGenerator extends RandomSpawnGenerator {

	public ClusterGenerator(RandomSpawnerManager manager) {
		super(manager);
	}

	protected boolean isApplicableWorld(AbstractWorld world) {
		return getManager().getRandomSpawnersAdd().containsKey(world.getName());
	}

	protected Map<SpawnPointType, List<RandomSpawner>> getApplicableSpawners(RandomSpawnPoint point) {
		return (Map) getManager().getRandomSpawnersAdd().get(point.getWorld().getName());
	}

	@Override
	public void tick() {
		for (AbstractWorld world : getPlugin().getBootstrap().getWorlds()) {
			if (world.getPlayers().isEmpty())
				continue;

			if (!isApplicableWorld(world))
				continue;

			List<PlayerGroup> playerGroups = getPlayerGroups(world);

			// Get the world's details
			MythicSpawnState spawnState = getPlugin().getVolatileCodeHandler().getSpawningHandler().getSpawnState(world);

			// If we are at the cap, no need to check any locations.
			if (spawnState.getMonsterCount() > getManager().getMythicMobCap(spawnState))
				continue;

			// Iterate over player groups, attempting to spawn mobs on a group-by-group basis.
			Collections.shuffle(playerGroups);

			double limitMultiplier = getPlugin().getConfiguration().getRandomSpawningLimitMultiplier();
			double groupMultiplier = getPlugin().getConfiguration().getRandomSpawningGroupMultiplier();

			for (PlayerGroup playerGroup : playerGroups) {
				// Get the local area's mob volume
				PlayerGroup.LocalMobData localMobData = playerGroup.getLocalMobData();
				Map<SpawnCategory, Integer> mobTypeCounts = localMobData.getLocalMobCount();

				int localMobCount = 0;
				for (int v : mobTypeCounts.values())
					localMobCount += v;

				Integer localMonsterCount = mobTypeCounts.getOrDefault(SpawnCategory.MONSTER, 0);

				// If a local area has high mob counts, don't spawn anything there
				double localMobCap = spawnState.getMaxMobsPerPlayer() * limitMultiplier;
				// Groups of two or more get a cap scaled by 1 + (size - 1) * groupMultiplier. With 10
				// mobs per player, a limit multiplier of 1 and a group multiplier of 1.5, three
				// players get 10 * (1 + 2 * 1.5) = 40, and a single player keeps 10.
				if (playerGroup.getPlayers().size() > 1) {
					localMobCap *= 1 + (playerGroup.getPlayers().size() - 1) * groupMultiplier;
				}

				if (localMonsterCount > localMobCap)
					continue;

				// All local mobs, monsters included, may reach twice the cap before the group is
				// skipped.
				if (localMobCount > localMobCap * 2)
					continue;

				// Pick a random spawnable point for this group
				RandomSpawnPoint point = playerGroup.getRandomSpawnablePoint();
				if (point == null)
					continue;

				point.setNearbyPlayers(playerGroup.getPlayers().size());
				point.setLocalMobCount(localMobCount);

				// Skip the point if any deny spawner matches it
				boolean denied = false;
				// Any single matching deny spawner vetoes the point before add spawners are
				// consulted.
				for (RandomSpawner denySpawner : getManager().getRandomSpawnersDeny()) {
					if (denySpawner.checkSpawn(point)) {
						denied = true;
						break;
					}
				}

				if (denied)
					continue;

				// Look up some spawners to see if we can place one
				Map<SpawnPointType, List<RandomSpawner>> applicableSpawners = getApplicableSpawners(point);
				// The world can lose its entry in the add-spawner map between the world check and
				// this lookup, and a null here means nothing spawns for the group.
				if (applicableSpawners == null)
					continue;

				List<RandomSpawner> spawners = applicableSpawners.getOrDefault(point.getPointType(), Collections.emptyList());

				for (RandomSpawner spawner : spawners) {
					if (!spawner.checkSpawn(point))
						continue;

					// First, check if we have any limitations encoded in the spawner data
					if (spawner.getMaxSpawnerMobCount() > 0) {
						Map<String, Integer> localMobTypes = localMobData.getLocalMobTypes();
						int count = 0;
						for (String type : spawner.getConfiguredMobTypes()) {
							count += localMobTypes.getOrDefault(type, 0);
						}

						// The limit compares against the summed local counts of every mob type
						// this spawner is configured with, not just one type.
						if (count >= spawner.getMaxSpawnerMobCount()) {
							continue;
						}
					}

					// Spawn, and break from the list of spawnable mobs
					Schedulers.of(BukkitAdapter.adapt(point.getLocation())).run(() -> spawner.spawn(point));
					// At most one spawn is attempted per group per tick. The first matching
					// spawner wins, so list order sets priority.
					break;
				}
			}
		}
	}

	/**
	 * Clusters this world's players by horizontal distance into groups that are judged together.
	 */
	private List<PlayerGroup> getPlayerGroups(AbstractWorld world) {
		double groupingRadius = getPlugin().getConfiguration().getRandomSpawningGroupDistance();

		// Convert players to a list of doublepoints, to extract clusters using DBSCAN
		List<AbstractPlayer> playerList = world.getPlayers();
		int playerCount = playerList.size();

		List<DoublePoint> points = new ArrayList<>(playerCount);
		// Keyed by identity, not equals(): two players standing at the same X/Z give equal
		// DoublePoints, and a value-keyed map would send both back to one player index.
		IdentityHashMap<DoublePoint, Integer> pointIndex = new IdentityHashMap<>(playerCount);
		for (int i = 0; i < playerCount; i++) {
			AbstractLocation loc = playerList.get(i).getLocation();
			DoublePoint dp = new DoublePoint(new double[] { loc.getX(), loc.getZ() });
			points.add(dp);
			pointIndex.put(dp, i);
		}

		// Do the clustering
		DBSCANClusterer<DoublePoint> clusterer = new DBSCANClusterer<>(groupingRadius, 0);
		List<PlayerGroup> clusters = new ArrayList<>();

		for (Cluster<DoublePoint> cluster : clusterer.cluster(points)) {
			List<AbstractPlayer> clusterEntities = new ArrayList<>(cluster.getPoints().size());
			for (DoublePoint dp : cluster.getPoints()) {
				clusterEntities.add(playerList.get(pointIndex.get(dp)));
			}
			clusters.add(new PlayerGroup(getManager(), world, clusterEntities));
		}

		return clusters;
	}

}
