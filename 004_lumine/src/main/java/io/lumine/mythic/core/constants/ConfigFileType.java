package io.lumine.mythic.core.constants;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Each constant describes where one kind of configuration data lives and how its files are
 * matched, read and created.
 */
public enum ConfigFileType {

    MOB(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.MOBS)
            .withFileIdentifiers("mob")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(true)
            .doesReadMono(true)
            .build()
    ),

    SKILL(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.SKILLS)
            .withFileIdentifiers("skill")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(true)
            .doesReadMono(true)
            .build()
    ),

    ITEM(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.ITEMS)
            .withFileIdentifiers("item")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(true)
            .doesReadMono(true)
            .build()
    ),

    /**
     * Drop tables and the types below get a folder in the base pack but not in other packs, and
     * they are not read from mono files.
     */
    DROP_TABLE(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.DROP_TABLES)
            .withFileIdentifiers("droptable", "drop")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(false)
            .build()
    ),

    RANDOM_SPAWN(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.RANDOM_SPAWNS)
            .withFileIdentifiers("randomspawn", "rspawn", "spawn")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(false)
            .build()
    ),

    SPAWNER(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.SPAWNERS)
            .withFileIdentifiers("spawner")
            .doesCreateFolderInPacks(false)
            .doesCreateFolderInBasePack(true)
            .build()
    ),

    /**
     * Schematics have no identifiers, and their only extension is also exclusive, so a lone
     * "schem" file resolves to this type. File names serve as keys.
     */
    SCHEMATIC(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.SCHEMATICS)
            .withFileIdentifiers(null)
            .withFileExtensions(new String[]{"schem"}, true)
            .doesMapFileNames(true)
            .build()
    ),

    DIALOG(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.DIALOGS)
            .withFileIdentifiers("dialog")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(false)
            .build()
    ),

    CAMERA_PATH(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.CAMERA_PATHS)
            .withFileIdentifiers("camera")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(false)
            .build()
    ),

    MENU(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.MENUS)
            .withFileIdentifiers("menu")
            .doesCreateFolderInBasePack(true)
            .doesCreateFolderInPacks(false)
            .build()
    ),

    /**
     * Without create flags, this folder is neither made in the base pack nor in packs.
     */
    ARCHETYPE(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.ARCHETYPES)
            .withFileIdentifiers("archetype")
            .build()
    ),

    /**
     * Single-file types store all entries in one named file instead of a folder.
     */
    PLACEHOLDER(new ConfigFileTypeRecord.Builder()
            .withDataFile("placeholders.yml")
            .doesCreateFileInBasePack(true)
            .withFileIdentifiers("placeholder")
            .build()
    ),

    /**
     * Stats differ from placeholders only in that the base pack file is fetched from bundled
     * resources.
     */
    STAT(new ConfigFileTypeRecord.Builder()
            .withDataFile("stats.yml")
            .doesCreateFileInBasePack(true)
            .doesFetchFileInBasePackFromResources(true)
            .withFileIdentifiers("stat")
            .build()
    ),

    /**
     * Models follow the same scheme as schematics, keyed by file name and matched only by the
     * "bbmodel" extension.
     */
    MODEL(new ConfigFileTypeRecord.Builder()
            .withDataFolder(DataFolder.MODELS)
            .withFileIdentifiers(null)
            .withFileExtensions(new String[]{"bbmodel"}, true)
            .doesMapFileNames(true)
            .build()
    ),

    LORE_TEMPLATE(new ConfigFileTypeRecord.Builder()
            .withDataFile("lore-templates.yml")
            .withFileIdentifiers("loretemplate", "lore-template")
            .build()
    ),

    FONT(new ConfigFileTypeRecord.Builder()
            .withDataFile("font-images.yml")
            .withFileIdentifiers("font")
            .build()
    ),


    WORLD_GEN(new ConfigFileTypeRecord.Builder()
            .withDataFile("worldgen.yml")
            .withFileIdentifiers("worldgen")
            .build()
    ),

    EQUIPMENT_SET(new ConfigFileTypeRecord.Builder()
            .withDataFile("equipment-sets.yml")
            .withFileIdentifiers("equipmentset", "equipment-set")
            .build()
    ),

    TOOLTIP(new ConfigFileTypeRecord.Builder()
            .withDataFile("tooltips.yml")
            .withFileIdentifiers("tooltip")
            .build()
    ),

    AUGMENT(new ConfigFileTypeRecord.Builder()
            .withDataFile("augments.yml")
            .withFileIdentifiers("augment")
            .build()
    ),

    ;

    public final ConfigFileTypeRecord info;
    /**
     * Map of all {@link ConfigFileType}s by their identifier.
     */
    private static final Map<String, ConfigFileType> IDENTIFIER_MAP;

    /**
     * Map of all {@link ConfigFileType}s by their extension.
     */
    private static final Map<String, Collection<ConfigFileType>> EXTENSION_MAP;

    /**
     * Map of all {@link ConfigFileType}s by their extension, but only for file types that are exclusive to the file
     * type.
     */
    private static final Map<String, ConfigFileType> EXCLUSIVE_EXTENSION_MAP;

    static {
        {
            // Identifiers are lowercased so lookups ignore case. If two types share an identifier,
            // the later constant wins.
            Map<String, ConfigFileType> map = new HashMap<>();
            for (ConfigFileType type : ConfigFileType.values()) if (type.info.fileIdentifiers != null)
                for (String ext : type.info.fileIdentifiers) map.put(ext.toLowerCase(), type);
            // Map.copyOf makes the lookup map unmodifiable after static initialisation.
            IDENTIFIER_MAP = Map.copyOf(map);
        }
        {
            Map<String, Collection<ConfigFileType>> map = new HashMap<>();
            // Extensions are not lowercased here, while fromExtension lowercases its argument, so
            // only lowercase extensions are ever matched. An extension maps to every type that
            // accepts it, in declaration order. For example, "yml" maps to MOB, SKILL, ITEM and
            // every other type using the default extensions.
            for (ConfigFileType type : ConfigFileType.values()) for (String ext : type.info.fileExtensions) map
                    .computeIfAbsent(ext, k -> Lists.newLinkedList()).add(type);
            EXTENSION_MAP = Map.copyOf(map);
        }
        {
            Map<String, ConfigFileType> map = new HashMap<>();
            // Types with null exclusive extensions are skipped. If an exclusive extension is
            // shared, the later constant wins.
            for (ConfigFileType type : ConfigFileType.values()) if (type.info.exclusiveFileExtensions != null)
                for (String ext : type.info.exclusiveFileExtensions) map.put(ext.toLowerCase(), type);
            EXCLUSIVE_EXTENSION_MAP = Map.copyOf(map);
        }
    }

    public record ConfigFileTypeRecord(
            @Nullable String dataFolder,      // The folder in the plugin data folder to store these files
            @Nullable String dataFile,        // The file in the plugin data folder to store these files
            @Nullable String[] fileIdentifiers,

            /*
                Allowed file extensions
                This is used to read files, typically.
             */
            String[] fileExtensions,

            /*
            File extensions that are exclusive to the file type.
            This is used to validate the extension of a single file
             */
            @Nullable String[] exclusiveFileExtensions,
            
            boolean createFolderInPacks,     // If the folder is made in packs
            boolean createFolderInBasePack,  // If the folder is made in the base pack
            boolean createFileInPacks,       // If the file is made in packs
            boolean createFileInBasePack,    // If the file is made in the base pack
            boolean fetchFileInBasePackFromResources,
            boolean readMono,      // If the file type is read from mono files
            boolean mapFileNames
            /*
            Where mapFileNames defines whether this file type should use the file name as the key for the data
            or if it should use a value inside the data file
        */
    ) {
        /**
         * Defaults give a type the "txt", "yml" and "yaml" extensions with no exclusive extensions
         * and every flag false. Identifiers stay null unless set.
         */
        private static class Builder {
            private String dataFolder;
            private String dataFile;
            private String[] fileIdentifiers;
            /**
             * Every default-extension type shares this same array instance, so it must never be
             * modified in place.
             */
            private String[] fileExtensions = new String[]{"txt", "yml", "yaml"};
            private String[] exclusiveFileExtensions = null;
            private boolean createFolderInPacks = false;
            private boolean createFolderInBasePack = false;
            private boolean createFileInPacks = false;
            private boolean createFileInBasePack = false;
            private boolean fetchFileInBasePackFromResources = false;
            private boolean readMono = false;
            private boolean mapFileNames = false;

            public ConfigFileTypeRecord build() {
                return new ConfigFileTypeRecord(dataFolder, dataFile, fileIdentifiers, fileExtensions, exclusiveFileExtensions,
                        createFolderInPacks, createFolderInBasePack,
                        createFileInPacks, createFileInBasePack,
                        fetchFileInBasePackFromResources,
                        readMono,
                        mapFileNames
                );
            }

            public Builder withDataFolder(String dataFolder) {
                this.dataFolder = dataFolder;
                return this;
            }

            public Builder withDataFile(String dataFile) {
                this.dataFile = dataFile;
                return this;
            }

            /**
             * Passing a single null, as the schematic and model types do, stores a null array; the
             * identifier map skips such types.
             */
            public Builder withFileIdentifiers(String... identifiers) {
                this.fileIdentifiers = identifiers;
                return this;
            }

            public Builder withFileExtensions(String[] extensions) {
                return this.withFileExtensions(extensions, false);
            }

            /**
             * When exclusive is true, the same array becomes both the allowed and the exclusive
             * extensions.
             */
            public Builder withFileExtensions(String[] extensions, boolean exclusive) {
                this.fileExtensions = extensions;
                if (exclusive) this.exclusiveFileExtensions = extensions;
                return this;
            }

            public Builder withExclusiveFileExtensions(String[] extensions) {
                this.exclusiveFileExtensions = extensions;
                return this;
            }

            public Builder doesCreateFolderInPacks(boolean createFolderInPacks) {
                this.createFolderInPacks = createFolderInPacks;
                return this;
            }

            public Builder doesCreateFolderInBasePack(boolean doesCreateFolderInBasePack) {
                this.createFolderInBasePack = doesCreateFolderInBasePack;
                return this;
            }

            public Builder doesCreateFileInPacks(boolean doesCreateFileInPacks) {
                this.createFileInPacks = doesCreateFileInPacks;
                return this;
            }

            public Builder doesCreateFileInBasePack(boolean doesCreateFileInBasePack) {
                this.createFileInBasePack = doesCreateFileInBasePack;
                return this;
            }

            public Builder doesFetchFileInBasePackFromResources(boolean fetchFileInBasePackFromResources) {
                this.fetchFileInBasePackFromResources = fetchFileInBasePackFromResources;
                return this;
            }

            public Builder doesReadMono(boolean readMono) {
                this.readMono = readMono;
                return this;
            }

            public Builder doesMapFileNames(boolean doesMapFileNames) {
                this.mapFileNames = doesMapFileNames;
                return this;
            }
        }
    }

    ConfigFileType(ConfigFileTypeRecord info) {
        this.info = info;
    }

    /**
     * Gets the {@link ConfigFileType} for the given identifier of that file type.
     *
     * @param ext the identifier of that file type
     * @return the {@link ConfigFileType} for the given identifier of that file type, or null if no file type was found
     **/
    public static ConfigFileType fromIdentifier(String ext) {
        // Returns null for an unknown identifier and throws on a null argument.
        return IDENTIFIER_MAP.get(ext.toLowerCase());
    }

    /**
     * Gets all {@link ConfigFileType}s for the given extension.
     *
     * @param ext the extension to get all {@link ConfigFileType}s for
     * @return all {@link ConfigFileType}s for the given extension, or null if no file types were found
     **/
    public static Collection<ConfigFileType> fromExtension(String ext) {
        // Returns null, not an empty collection, when no type uses the extension.
        return EXTENSION_MAP.get(ext.toLowerCase());
    }

    /**
     * Gets a {@link ConfigFileType} for the given extension.
     *
     * @param ext the extension to get a {@link ConfigFileType} for
     * @return a {@link ConfigFileType} for the given extension, or null if no file type was found
     **/
    public static ConfigFileType fromExclusiveExtension(String ext) {
        return EXCLUSIVE_EXTENSION_MAP.get(ext.toLowerCase());
    }

    /**
     * Gets all extensions for all {@link ConfigFileType}s.
     *
     * @return All extensions for all {@link ConfigFileType}s.
     */
    public static Collection<String> getAllExtensions() {
        // The returned key set comes from an unmodifiable map and cannot be changed.
        return EXTENSION_MAP.keySet();
    }
}
