package io.lumine.mythic.core.spawning.spawners;

import com.google.common.collect.Maps;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the mob spawners, indexed by name and by chunk, and ticks their timers.
 */
public class SpawnerManager extends ReloadableModule<MythicBukkit> {

    private final Map<String, MythicSpawner> spawners = Maps.newConcurrentMap();
    private final Map<String, List<MythicSpawner>> spawnersByChunk = Maps.newConcurrentMap();

    public SpawnerManager(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        loadSpawners();
    }

    @Override
    public void unload() {
        saveSpawners();
        spawners.clear();
        spawnersByChunk.clear();
    }

    public File getSpawnerFolder() {
        final File folder = new File(getPlugin().getDataFolder(), "spawners");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Reads the spawner files of the Spawners folder and of the packs.
     */
    public void loadSpawners() {
        spawners.clear();
        spawnersByChunk.clear();
        final List<File> files = IOHandler.getAllFiles(getSpawnerFolder().getAbsolutePath());
        for (PackExecutor.ConfigFile configFile : getPlugin().getPackManager().getConfigFiles(ConfigFileType.SPAWNER)) {
            files.add(configFile.file());
        }
        for (File file : files) {
            final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            for (String name : config.getKeys(false)) {
                try {
                    register(MythicSpawner.load(name, file));
                } catch (Exception ex) {
                    MythicLogger.error("Could not load spawner {0}: {1}", name, ex.getMessage());
                }
            }
        }
    }

    private void register(MythicSpawner spawner) {
        spawners.put(spawner.getInternalName().toLowerCase(Locale.ROOT), spawner);
        if (spawner.getLocation() != null && spawner.getWorldName() != null) {
            spawnersByChunk.computeIfAbsent(spawner.getChunkString(), k -> new ArrayList<>()).add(spawner);
        }
    }

    public void saveSpawners() {
        spawners.values().forEach(MythicSpawner::save);
    }

    public void unloadAllSpawners() {
        saveSpawners();
        spawners.values().forEach(MythicSpawner::unloadSpawner);
    }

    public Collection<MythicSpawner> getSpawners() {
        return Collections.unmodifiableCollection(spawners.values());
    }

    public MythicSpawner getSpawnerByName(String name) {
        return name == null ? null : spawners.get(name.toLowerCase(Locale.ROOT));
    }

    public ArrayList<MythicSpawner> getSpawnersByGroup(String group) {
        final ArrayList<MythicSpawner> list = new ArrayList<>();
        for (MythicSpawner spawner : spawners.values()) {
            if (spawner.getGroup() != null && spawner.getGroup().equalsIgnoreCase(group)) {
                list.add(spawner);
            }
        }
        return list;
    }

    /**
     * The spawners of a chunk, keyed "world,chunkX,chunkZ".
     */
    public Optional<Collection<MythicSpawner>> getSpawnersByChunk(String chunk) {
        final List<MythicSpawner> list = spawnersByChunk.get(chunk);
        return list == null ? Optional.empty() : Optional.of(list);
    }

    public List<MythicSpawner> filterSpawners(List<MythicSpawner> list, String filterText) {
        if (filterText == null || filterText.isEmpty()) {
            return list;
        }
        final String filter = filterText.toUpperCase(Locale.ROOT);
        list.removeIf(spawner -> !spawner.getInternalName().toUpperCase(Locale.ROOT).contains(filter));
        return list;
    }

    public void tickSpawnerClocks() {
        for (MythicSpawner spawner : spawners.values()) {
            try {
                spawner.tickTimers();
            } catch (Exception ex) {
                MythicLogger.error("Error ticking spawner {0}: {1}", spawner.getInternalName(), ex.getMessage());
            }
        }
    }
}
