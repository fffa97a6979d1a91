package io.lumine.mythic.core.spawning.random;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.RandomSpawningDebugger;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.spawning.random.generators.ClusterGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Loads the RandomSpawns files and runs the random spawn generator chosen in the config. Spawners
 * that add mobs are kept per world and per spawn point type, in priority order. The server's own
 * spawns are spawn points too: REPLACE spawners take their place and, without a generator, ADD
 * spawners add their mob beside them.
 */
public class RandomSpawnerManager extends ReloadableModule<MythicBukkit> {

    @Getter private final Map<String, Map<SpawnPointType, List<RandomSpawner>>> randomSpawnersAdd = new ConcurrentHashMap<>();
    @Getter private final List<RandomSpawner> randomSpawnersReplace = new ArrayList<>();
    @Getter private final List<RandomSpawner> randomSpawnersDeny = new ArrayList<>();
    @Getter private final List<RandomSpawner> randomSpawners = new ArrayList<>();
    @Getter private final RandomSpawningDebugger debugger = new RandomSpawningDebugger();
    private RandomSpawnGenerator generator;

    public RandomSpawnerManager(MythicBukkit plugin) {
        super(plugin, false);
        // Subscribed once for the module's lifetime; reloads only refill the lists this handler
        // reads.
        Events.subscribe(CreatureSpawnEvent.class).handler(this::onCreatureSpawn).bindWith(this);
    }

    /**
     * A spawn of the server's (not a plugin's, not a Mythic mob's): unless a DENY spawner matches
     * the point, the first REPLACE spawner that may act there spawns its mob instead (with
     * ReplaceObeysCap, only while the world is within the Mythic mob cap), or else, when no
     * generator runs, the first ADD spawner adds its mob.
     */
    private void onCreatureSpawn(CreatureSpawnEvent event) {
        // Plugin (CUSTOM) spawns and Mythic mobs are ignored. With RandomSpawningIgnoresUnnatural
        // on, every reason other than NATURAL is ignored too.
        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM || getPlugin().getMobManager().isMythicMob(event.getEntity())
                || (getPlugin().getConfiguration().isRandomSpawningIgnoresUnnatural() && event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL)) {
            return;
        }
        // DisableVanillaSpawns: no natural spawn stands; a REPLACE spawner's mob still takes its place
        if (getPlugin().getConfiguration().isVanillaSpawnsDisabled() && event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.NATURAL) {
            event.setCancelled(true);
        }
        final RandomSpawnPoint point = new RandomSpawnPoint(BukkitAdapter.adapt(event.getEntity()), BukkitAdapter.adapt(event.getLocation()), event.getSpawnReason());
        // A matching DENY spawner ends handling without touching the event, so the vanilla spawn
        // goes ahead unless DisableVanillaSpawns already cancelled it.
        if (randomSpawnersDeny.stream().anyMatch(spawner -> spawner.checkSpawn(point))) {
            return;
        }
        // The spawn state is fetched only when ReplaceObeysCap is on; null means no cap check.
        final MythicSpawnState state = getPlugin().getConfiguration().isRandomSpawningReplaceObeysCap()
                ? getPlugin().getVolatileCodeHandler().getSpawningHandler().getSpawnState(point.getWorld()) : null;
        for (RandomSpawner spawner : randomSpawnersReplace) {
            // Spawners are tried in priority order, and only the first that passes acts.
            if ((state == null || state.getMonsterCount() < getMythicMobCap(state)) && spawner.checkSpawn(point)) {
                event.setCancelled(true);
                // The event is cancelled before spawning, so the vanilla mob is gone even if
                // spawn() returns null because no mob could be picked.
                spawner.spawn(point);
                return;
            }
        }
        // While a generator runs, ADD spawners act only through it, never beside vanilla spawns.
        if (generator == null) {
            // Worlds or point types without spawners give an empty list.
            for (RandomSpawner spawner : randomSpawnersAdd.getOrDefault(point.getWorld().getName(), Collections.emptyMap()).getOrDefault(point.getPointType(), Collections.emptyList())) {
                if (spawner.checkSpawn(point)) {
                    spawner.spawn(point);
                    return;
                }
            }
        }
    }

    @Override
    public void load(MythicBukkit plugin) {
        loadRandomSpawns();
    }

    @Override
    public void unload() {
        stopGenerator();
        clear();
    }

    private void clear() {
        randomSpawnersAdd.clear();
        randomSpawnersReplace.clear();
        randomSpawnersDeny.clear();
        randomSpawners.clear();
    }

    private void stopGenerator() {
        if (generator != null) {
            generator.close();
            generator = null;
        }
    }

    public void loadRandomSpawns() {
        stopGenerator();
        // The generator is stopped first so that none works on lists that are being rebuilt.
        clear();
        for (PackExecutor.ConfigFile configFile : getPlugin().getPackManager().getConfigFiles(ConfigFileType.RANDOM_SPAWN)) {
            final MythicConfigImpl fileConfig = new MythicConfigImpl(configFile.file());
            for (String name : fileConfig.getKeys()) {
                try {
                    final MythicConfig config = fileConfig.getNestedConfig(name);
                    register(new RandomSpawner(this, configFile.file(), name, config));
                } catch (Exception ex) {
                    MythicLogger.error("Could not load random spawn {0}: {1}", name, ex.getMessage());
                }
            }
        }
        // The lists are sorted once, after all files are read, with the highest priority first. A
        // spawner registered under several worlds or types sits in each of those lists.
        randomSpawnersAdd.values().forEach(map -> map.values().forEach(Collections::sort));
        Collections.sort(randomSpawnersReplace);
        Collections.sort(randomSpawnersDeny);

        final GeneratorType type = getPlugin().getConfiguration().getRandomSpawningGeneratorType();
        // No generator is started while there are no spawners.
        if (type == GeneratorType.CLUSTER && !randomSpawners.isEmpty()) {
            this.generator = new ClusterGenerator(this);
        }
    }

    private void register(RandomSpawner spawner) {
        randomSpawners.add(spawner);
        switch (spawner.getAction()) {
            case DENY -> randomSpawnersDeny.add(spawner);
            case REPLACE -> randomSpawnersReplace.add(spawner);
            default -> {
                // An ADD spawner with no worlds is listed under every world loaded at this moment.
                // Worlds loaded later get none of these until the next load.
                final List<String> worlds = spawner.getWorlds().isEmpty()
                        ? getPlugin().getBootstrap().getWorlds().stream().map(w -> w.getName()).toList()
                        : spawner.getWorlds();
                for (String world : worlds) {
                    final Map<SpawnPointType, List<RandomSpawner>> byType = randomSpawnersAdd.computeIfAbsent(world, w -> new EnumMap<>(SpawnPointType.class));
                    for (SpawnPointType pointType : spawner.getPositionTypes()) {
                        byType.computeIfAbsent(pointType, t -> new ArrayList<>()).add(spawner);
                    }
                }
            }
        }
    }

    public int getNumberOfSpawners() {
        return randomSpawners.size();
    }

    /**
     * How many monsters random spawning may keep in a world: the configured limit, or else the
     * server's cap of the world times the limit multiplier.
     */
    public double getMythicMobCap(MythicSpawnState state) {
        // A positive RandomSpawningLimit wins. At 0 or below, the server cap is scaled instead: a
        // cap of 70 with multiplier 0.5 gives 35.
        final int limit = getPlugin().getConfiguration().getRandomSpawningLimit();
        if (limit > 0) {
            return limit;
        }
        return state.getMaxMobCount() * getPlugin().getConfiguration().getRandomSpawningLimitMultiplier();
    }

    /**
     * Called by the clock; the generator runs on its own, so nothing is left to do here when one
     * is active.
     */
    public void spawnMobs() {
        // Starts the CLUSTER generator when none is running; other generator types are never
        // started here.
        if (generator == null && !randomSpawners.isEmpty()
                && getPlugin().getConfiguration().getRandomSpawningGeneratorType() == GeneratorType.CLUSTER) {
            this.generator = new ClusterGenerator(this);
        }
    }
}
