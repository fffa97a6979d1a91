/*
 * Keeps the registry of content packs and the lookup of their config files by type and name.
 * loadPacks rebuilds everything in order: it clears both maps, registers the base pack under the
 * empty key and the internal pack under ".internal", and creates any missing base-pack folders and
 * files for each config type. It then registers every subfolder of the "packs" and "Packs"
 * directories and indexes the files of name-mapped types. getConfigFile reads only that index, so
 * it returns results only after loadPacks has run.
 */
package io.lumine.mythic.core.packs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.packs.PackManager;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class PackExecutor extends ReloadableModule<MythicBukkit> implements PackManager {

    /**
     * Set by loadBasePacks and also stored in packs under the empty key.
     */
    @Getter
    private Pack basePack;
    @Getter
    private Pack internalsPack;
    private final Map<String, Pack> packs = Maps.newConcurrentMap();

    /**
     * Index from type to normalized file name (see getConfigFileName) to file. It is filled only
     * for types whose info has mapFileNames set.
     */
    private final Map<ConfigFileType, Map<String, ConfigFile>> configTypeNameMapping = new ConcurrentHashMap<>();

    public PackExecutor(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        this.loadPacks();
    }

    @Override
    public void unload() {
        // Only the pack map is cleared here; loadPacks clears both maps again before it fills
        // them.
        this.packs.clear();
    }

    // Registers the pack in the given folder, unless it needs plugins that are not installed

    public Pack registerPack(File folder) {
        // A folder whose dependencies are all present replaces any pack already stored under the
        // same key.
        PackImpl pack = new PackImpl(folder);
        List<String> missing = pack.getMissingPackDependencies();
        if (!missing.isEmpty()) {
            MythicLogger.log("Skipping pack '" + pack.getKey() + "' - required plugin(s) not installed: " + String.join(", ", missing));
            // Callers get null, not an exception, for a skipped pack.
            return null;
        }
        this.packs.put(pack.getKey(), pack);
        return pack;
    }

    private void loadBasePacks() {
        PackImpl basePackImpl = new PackImpl(this.getPlugin());
        this.basePack = basePackImpl;
        // The empty key lets the base pack be found by key like any other pack.
        this.packs.put("", this.basePack);

        File packsFolder = new File(this.getPlugin().getDataFolder(), "packs");
        if (!packsFolder.exists()) {
            packsFolder.mkdir();
        }

        File mythicInternalPack = new File(packsFolder, ".internal");
        this.internalsPack = new PackImpl(mythicInternalPack, "Internal");
        // loadPacks skips the ".internal" folder when it scans, so this pack is registered only
        // here.
        this.packs.put(".internal", this.internalsPack);

        for (ConfigFileType type : ConfigFileType.values()) {

            if (type.info.createFolderInBasePack() && type.info.dataFolder() != null) {
                File folder = this.basePack.getPackFolder(type.info.dataFolder());
                if (!folder.exists()) {
                    MythicLogger.log(type.info.dataFolder() + " folder not found in base pack! Creating...");
                    boolean result = folder.mkdir();

                    if (!result) {
                        MythicLogger.log(type.info.dataFolder() + " folder could not be created!");
                    }
                }
            }

            if (type.info.createFileInBasePack() && type.info.dataFile() != null) {
                File file = this.basePack.getPackFile(type.info.dataFile());
                if (!file.exists()) {
                    MythicLogger.log(type.info.dataFile() + " file not found in base pack! Creating...");
                    if (type.info.fetchFileInBasePackFromResources()) {
                        // Passing false means an existing file in the data folder is not
                        // overwritten.
                        this.getPlugin().saveResource(type.info.dataFile(), false);
                    } else {
                        try {
                            file.createNewFile();
                        } catch (Throwable e) {
                            MythicLogger.error(type.info.dataFile() + "folder could not be created!");
                        }
                    }
                }
            }
        }
        // Runs after the folders and files above are created, so the base pack sees them.
        basePackImpl.reloadConfigFiles();
    }

    public void loadPacks() {
        MythicLogger.log("Loading Packs...");
        // Both maps are cleared first, so packs or files removed on disk drop out of the registry
        // and the index.
        this.packs.clear();
        this.configTypeNameMapping.clear();

        loadBasePacks();

        for (File baseFolder : getPackFolders()) {
            if (baseFolder.exists() && baseFolder.isDirectory()) {
                for (File packFolder : baseFolder.listFiles()) {
                    // Plain files in the packs directories are ignored; only subfolders become
                    // packs.
                    if (packFolder.isDirectory() && !packFolder.getName().equals(".internal")) { // Skip .internal folder
                        registerPack(packFolder);
                    }
                }
            }
        }

        for (ConfigFileType type : ConfigFileType.values()) {
            if (type.info.mapFileNames()) {
                Collection<ConfigFile> files = getConfigFiles(type);
                for (ConfigFile configfile : files) {
                    String name = getConfigFileName(type, configfile.file.getName());
                    // Two files that normalize to the same name share one key, and the one put
                    // last wins. Iteration order over the concurrent pack map decides which one
                    // that is.
                    this.configTypeNameMapping.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(name, configfile);
                }
            }
        }
    }

    @NotNull
    private static String getConfigFileName(ConfigFileType type, String name) {
        // Lowercasing here and in getConfigFile makes lookups case-insensitive: "Mobs.YML" and
        // "mobs.yml" both become "mobs".
        name = name.toLowerCase(Locale.ROOT);
        String[] nameSegments = name.split("\\.");
        switch (nameSegments.length) {
            case 0 -> {
                // split drops trailing empty strings, so a name made only of dots such as "..."
                // gives zero segments and is returned unchanged.
                return name;
            }
            case 1, 2 -> {
                // ex: "mythicmobs.yml", "skills.yml" etc.
                return nameSegments[0];
            }
            default -> {
                // name.type.yml or multi.segment.name.type.yml
                String maybeIdentifier = nameSegments[nameSegments.length-2];
                // check whether the segment is this type's identifier

                ConfigFileType maybeType = ConfigFileType.fromIdentifier(maybeIdentifier);
                // Example: for "fire.skills.yml", if "skills" is the identifier of this type the
                // name becomes "fire". Otherwise it becomes "fire.skills", so only the extension
                // is dropped.
                if (maybeType !=  null && ConfigFileType.fromIdentifier(maybeIdentifier).equals(type)) {
                    return String.join(".",
                            Arrays.copyOfRange(nameSegments, 0, nameSegments.length - 2));
                }

                return String.join(".",
                        Arrays.copyOfRange(nameSegments, 0, nameSegments.length - 1));
            }
        }
    }

    private Collection<File> getPackFolders() {
        Collection<File> folders = Lists.newArrayList();
        File packsFolder1 = new File(getPlugin().getDataFolder() + System.getProperty("file.separator") + "packs");
        File packsFolder2 = new File(getPlugin().getDataFolder() + System.getProperty("file.separator") + "Packs");

        // The lowercase folder is created only when neither spelling exists; both are still
        // returned and checked for existence by the caller.
        if (!packsFolder1.exists() && !packsFolder2.exists()) {
            packsFolder1.mkdir();
        }

        folders.add(packsFolder1);
        folders.add(packsFolder2);
        return folders;
    }

    public Optional<Pack> getPack(String key) {
        if (key == null) {
            // A null key selects the base pack.
            return Optional.of(this.basePack);
        }
        return Optional.ofNullable(this.packs.getOrDefault(key, null));
    }

    public Collection<Pack> getPacks() {
        return this.packs.values();
    }

    public Collection<ConfigFile> getConfigFiles(ConfigFileType type) {
        Collection<ConfigFile> files = Lists.newArrayList();
        // Walks every registered pack, including the base and internal ones. It builds new
        // ConfigFile records on each call.
        for (Pack pack : this.packs.values()) {
            for (File file : pack.getConfigFiles(type)) {
                files.add(new ConfigFile(file, pack));
            }
        }
        return files;
    }

    public Collection<File> getFiles(ConfigFileType type) {
        // Stream.toList returns an unmodifiable list.
        return this.getConfigFiles(type).stream().map(ConfigFile::file).toList();
    }

    public ConfigFile getConfigFile(ConfigFileType type, String name) {
        Map<String, ConfigFile> maybeTypeMap = this.configTypeNameMapping.get(type);

        if (maybeTypeMap == null) {
            return null;
        }

        // The query goes through the same normalization as the indexed names, so "Fire.Skills.yml"
        // and "fire" can find the same entry.
        String processedName = getConfigFileName(type, name);
        return maybeTypeMap.get(processedName);
    }

    /**
     * Pairs a file with the pack it came from.
     */
    public record ConfigFile(File file, Pack pack) { }

}
