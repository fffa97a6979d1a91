package io.lumine.mythic.core.config;

import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads one YAML file of the plugin's data: either a named file in one of the default content
 * folders (Mobs, Items, Skills, ...) or any given file.
 */
public class IOLoader<T extends JavaPlugin> {

    private final T plugin;
    private final File file;
    private FileConfiguration customConfig;

    /**
     * A file in a default content folder of the data folder. The lower-case folder is preferred and
     * an existing folder with the given casing is reused, like the default pack files.
     */
    public IOLoader(T plugin, String fileName, String folderName) {
        this.plugin = plugin;
        final File dataFolder = plugin.getDataFolder();
        // Locale.ROOT keeps the lower-casing the same under every server locale.
        File folder = new File(dataFolder, folderName.toLowerCase(Locale.ROOT));
        if (!folder.exists()) {
            final File originalCase = new File(dataFolder, folderName);
            if (originalCase.exists()) {
                folder = originalCase;
            }
        }
        // A folder that cannot be created is not reported. The file then reads as an empty
        // configuration.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        this.file = new File(folder, fileName);
        // The file is read during construction, so every loader holds a configuration from the
        // start.
        reloadCustomConfig();
    }

    public IOLoader(T plugin, File file) {
        this.plugin = plugin;
        this.file = file;
        reloadCustomConfig();
    }

    public T getPlugin() {
        return plugin;
    }

    public File getFile() {
        return file;
    }

    public void reloadCustomConfig() {
        // Replaces the in-memory configuration, so unsaved changes are lost. A missing file gives
        // an empty configuration.
        this.customConfig = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getCustomConfig() {
        if (customConfig == null) {
            reloadCustomConfig();
        }
        return customConfig;
    }

    public void saveCustomConfig() {
        if (customConfig == null || file == null) {
            return;
        }
        try {
            customConfig.save(file);
        } catch (IOException ex) {
            // Failures are only logged, so the caller cannot tell that the save failed.
            MythicLogger.error("Could not save config to {0}: {1}", file.getName(), ex.getMessage());
        }
    }
}
