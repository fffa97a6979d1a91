/*
 * Supplies the file-based half of a player storage adapter, which works out where profile files
 * live and resolves player names to UUIDs. The storage directory sits under a data directory
 * inside the plugin's data folder, "data/players" by default. Subclasses decide the file name for
 * a key and sub-profile, and handle reading and writing.
 */
package io.lumine.mythic.bukkit.utils.storage.players.adapters;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;
import io.lumine.mythic.bukkit.utils.profiles.MojangApi;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;

import java.io.File;
import java.util.Optional;
import java.util.UUID;

public abstract class FilePlayerStorageAdapter<T extends LuminePlugin, P extends Profile> extends PluginModule<T> implements PlayerStorageAdapter<P> {

    private String strDataDirectory = "data";
    private String strStorageDirectory = "players";

    private File dataDirectory;
    private File storageDirectory;

    public FilePlayerStorageAdapter(T plugin) {
        this(plugin, true);
    }

    /**
     * With setupDirs false, both directory fields stay null until one of the setters runs.
     */
    public FilePlayerStorageAdapter(T plugin, boolean setupDirs) {
        super(plugin, false);
        if (setupDirs) setupDirectories();
    }

    public void setDataDirectory(String file) {
        this.strDataDirectory = file;
        this.setupDirectories();
    }

    public void setStorageDirectory(String file) {
        this.strStorageDirectory = file;
        this.setupDirectories();
    }

    public void setDirectories(String data, String storage) {
        this.strDataDirectory = data;
        this.strStorageDirectory = storage;
        this.setupDirectories();
    }

    /**
     * Each setter calls this again, so changing a name also recreates the directory objects and
     * creates any missing folders.
     */
    private void setupDirectories() {
        this.dataDirectory = new File(this.plugin.getDataFolder(), strDataDirectory);
        this.storageDirectory = new File(dataDirectory, strStorageDirectory);

        // The data directory is created first because mkdir makes only the last path element, so
        // the storage directory needs its parent to exist.
        if (!this.dataDirectory.exists()) this.dataDirectory.mkdir();
        if (!this.storageDirectory.exists()) this.storageDirectory.mkdir();
    }

    @Override
    public Promise<Optional<P>> loadByName(String key, int subProfile) {
        // A name lookup is a Mojang username-to-UUID request followed by the ordinary UUID load,
        // so it depends on that public service answering.
        return MojangApi
                .usernameToUuid(key)
                .thenComposeAsync(uuid -> load(uuid, subProfile));
    }

    protected abstract File getFile(String key, int subProfile);

    public File getDataDirectory() {
        return this.dataDirectory;
    }

    public File getStorageDirectory() {
        return this.storageDirectory;
    }
}
