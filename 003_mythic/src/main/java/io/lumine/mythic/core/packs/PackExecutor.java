/*
 * Finds and indexes config packs: the base pack in the plugin folder, an internal pack in
 * packs/.internal, and every subdirectory of packs or Packs. loadPacks rebuilds everything from
 * scratch. It creates the base-pack folders and files that each ConfigFileType asks for and
 * registers the user packs. Each user pack then reloads its files against the set of discovered
 * keys, and packs that report a skip reason are dropped. Last, configTypeNameMapping is built from
 * normalized file names. getConfigFiles scans all packs on each call, while getConfigFile reads
 * only that mapping as of the last loadPacks.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class PackExecutor extends ReloadableModule<MythicBukkit> implements PackManager {

    @Getter
    private Pack basePack;
    @Getter
    private Pack internalsPack;
    /**
     * Keyed by pack key, with the base pack under "" and the internal pack under ".internal"; a
     * later pack with the same key replaces the earlier one.
     */
    private final Map<String, Pack> packs;
    /**
     * For each type that maps file names, holds normalized name to file; when two files normalize
     * to the same name, the one iterated last wins.
     */
    private final Map<ConfigFileType, Map<String, ConfigFile>> configTypeNameMapping = new ConcurrentHashMap<>();

    public PackExecutor(MythicBukkit plugin) {
        super(plugin, false);
        this.packs = Maps.newConcurrentMap();
    }

    @Override
    public void load(MythicBukkit plugin) {
        this.loadPacks();
    }

    @Override
    public void unload() {
        this.packs.clear();
    }

    public Pack registerPack(File folder) {
        PackImpl pack = new PackImpl(folder);
        this.packs.put(pack.getKey(), pack);
        return pack;
    }

    private void loadBasePacks() {
        PackImpl basePack = new PackImpl(this.getPlugin());
        this.basePack = basePack;
        // The empty key is where getPack(null) finds the base pack.
        this.packs.put("", this.basePack);

        File packsFolder = new File(this.getPlugin().getDataFolder(), "packs");
        if (!packsFolder.exists()) {
            packsFolder.mkdir();
        }
        File mythicInternalPack = new File(packsFolder, ".internal");
        this.internalsPack = new PackImpl(mythicInternalPack, "Internal");
        this.packs.put(".internal", this.internalsPack);

        for (ConfigFileType type : ConfigFileType.values()) {
            // A folder is created only when the type asks for one; a failed mkdir is logged and
            // loading continues.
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
                    // Either copies the bundled resource without overwriting, or creates an empty
                    // file.
                    if (type.info.fetchFileInBasePackFromResources())
                        this.getPlugin().saveResource(type.info.dataFile(), false);
                    else {
                        try {
                            file.createNewFile();
                        } catch (Throwable e) {
                            MythicLogger.error(type.info.dataFile() + "folder could not be created!");
                        }
                    }
                }
            }
        }

        // Reloads only after the folders and files above exist, so the base pack sees the newly
        // created ones.
        basePack.reloadConfigFiles();
    }

    public void loadPacks() {
        // Clear old data
        MythicLogger.log("Loading Packs...");
        // Both maps are cleared first so packs or files removed since the last load do not linger.
        this.packs.clear();
        this.configTypeNameMapping.clear();

        // Load
        this.loadBasePacks();
        List<PackImpl> userPacks = Lists.newArrayList();
        for (File baseFolder : this.getPackFolders()) {
            if (baseFolder.exists() && baseFolder.isDirectory()) {
                for (File packFolder : baseFolder.listFiles()) {
                    // .internal is skipped here because loadBasePacks already registered it.
                    if (packFolder.isDirectory() && !packFolder.getName().equals(".internal")) {
                        userPacks.add((PackImpl) registerPack(packFolder));
                    }
                }
            }
        }

        // The snapshot is taken before any skips, so every pack sees the keys of all discovered
        // packs, including ones removed below.
        Set<String> discovered = Set.copyOf(packs.keySet());

        for (PackImpl pack : userPacks) {
            pack.setKnownPacks(discovered);
            pack.reloadConfigFiles();
            pack.getSkipReason().ifPresent(reason -> {
                MythicLogger.log("Skipping pack '" + pack.getKey() +  "' - " + reason);
                this.packs.remove(pack.getKey());
            });
        }

        // Runs after the skips, so files from skipped packs are never indexed.
        for (ConfigFileType type : ConfigFileType.values()) {
            if (type.info.mapFileNames()) {
                Collection<ConfigFile> files = this.getConfigFiles(type);
                for (ConfigFile configfile : files) {
                    String name = getConfigFileName(type, configfile.file.getName());
                    this.configTypeNameMapping
                            .computeIfAbsent(type, k -> new ConcurrentHashMap<>())
                            .put(name, configfile);
                }
            }
        }
    }

    @NotNull
    private static String getConfigFileName(ConfigFileType type, String name) {
        name = name.toLowerCase(Locale.ROOT);
        String[] nameSegments = name.split("\\.");
        switch (nameSegments.length) {
            // Shouldn't really happen but whatever
            case 0:
                return name;
            // These may or may not have identifiers, but are similar in that there's nothing we could be dropping
            // in the event that we do drop one
            case 1, 2:
                return nameSegments[0];
            default:
                String maybeIdentifier = nameSegments[nameSegments.length - 2];
                ConfigFileType maybeType = ConfigFileType.fromIdentifier(maybeIdentifier);
                if (maybeType != null && ConfigFileType.fromIdentifier(maybeIdentifier).equals(type)) {
                    return String.join(".", Arrays.copyOfRange(nameSegments, 0, nameSegments.length - 2));
                } else {
                    return String.join(".", Arrays.copyOfRange(nameSegments, 0, nameSegments.length - 1));
                }
        }
    }

    private Collection<File> getPackFolders() {
        Collection<File> folders = Lists.newArrayList();
        // Both spellings are scanned, but "packs" is created only when neither exists.
        File packsFolder1 = new File(this.getPlugin().getDataFolder() + System.getProperty("file.separator") + "packs");
        File packsFolder2 = new File(this.getPlugin().getDataFolder() + System.getProperty("file.separator") + "Packs");
        if (!packsFolder1.exists() && !packsFolder2.exists()) {
            packsFolder1.mkdir();
        }
        folders.add(packsFolder1);
        folders.add(packsFolder2);
        return folders;
    }

    public Optional<Pack> getPack(String key) {
        if (key == null) {
            // A null key means the base pack; an unknown key gives an empty Optional.
            return Optional.of(this.basePack);
        }
        return Optional.ofNullable(this.packs.getOrDefault(key, null));
    }

    public Collection<Pack> getPacks() {
        return this.packs.values();
    }

    /**
     * Builds a fresh list on every call, pairing each file with the pack it came from.
     */
    public Collection<ConfigFile> getConfigFiles(ConfigFileType type) {
        Collection<ConfigFile> files = Lists.newArrayList();
        for (Pack pack : this.packs.values()) {
            for (File file : pack.getConfigFiles(type)) {
                files.add(new ConfigFile(file, pack));
            }
        }
        return files;
    }

    public Collection<File> getFiles(ConfigFileType type) {
        return this.getConfigFiles(type).stream().map(k -> k.file).toList();
    }

    /**
     * Method to minimize iteration over the pack list, relies on configTypeNameMapping being correct
     * Returns null if no configfile found
     */
    public ConfigFile getConfigFile(ConfigFileType type, String name) {
        Map<String, ConfigFile> maybeTypeMap = this.configTypeNameMapping.get(type);
        if (maybeTypeMap == null) {
            return null;
        }
        // The lookup name is normalized like the keys, so "Boss.yml" and "boss" both find the
        // entry "boss".
        String processedName = getConfigFileName(type, name);
        ConfigFile result = maybeTypeMap.get(processedName);
        return result;
    }

    public record ConfigFile(
            File file,
            Pack pack
    ) {}
}
