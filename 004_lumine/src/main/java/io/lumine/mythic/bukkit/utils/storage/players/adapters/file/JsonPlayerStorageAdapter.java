package io.lumine.mythic.bukkit.utils.storage.players.adapters.file;

import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.storage.players.MultiProfile;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.FilePlayerStorageAdapter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

/**
 * Stores each profile as a JSON file through the shared Gson setup, with file reads and writes
 * moved off the calling thread for asynchronous callers. Files are named from the UUID plus an
 * optional sub-profile suffix. saveSync is the blocking path, and save wraps it in an async
 * promise.
 */
public class JsonPlayerStorageAdapter<T extends LuminePlugin, P extends Profile> extends FilePlayerStorageAdapter<T, P> {

    private Class<P> clazz;

    public JsonPlayerStorageAdapter(T plugin, Class<P> clazz) {
        super(plugin);
        this.clazz = clazz;
    }

    public JsonPlayerStorageAdapter(T plugin, Class<P> clazz, boolean setupDirs) {
        super(plugin, setupDirs);
        this.clazz = clazz;
    }

    @Override
    public void load(T plugin) { }

    @Override
    public void unload() { }

    @Override
    public Promise<Optional<P>> load(UUID key, int subProfile) {
        // A missing file gives an empty Optional, which the repository treats as a new player; a
        // file that cannot be read or parsed is logged and also gives empty.
        return Promise.supplyingAsync(() -> {

            File file = this.getFile(key.toString(), subProfile);
            if (!file.exists()) return Optional.empty();

            try (FileReader reader = new FileReader(file)) {
                return Optional.of(GsonProvider.standard().fromJson(reader, this.clazz));
            } catch (Exception e) {
                Log.severe("Failed to load Json Profile in: " + this.getClass().getName());
                e.printStackTrace();
                return Optional.empty();
            }
        });
    }

    @Override
    public Promise<Boolean> save(UUID key, P object) {
        return Promise.supplyingAsync(() -> saveSync(key, object));
    }

    @Override
    public boolean saveSync(UUID key, P object) {

        File file;
        // Only MultiProfile objects carry their own sub-profile id; any other profile is always
        // written to the base file for sub-profile 0.
        if (object instanceof MultiProfile multiProfile) {
            file = getFile(key.toString(), multiProfile.getSubProfileId());
        } else file = getFile(key.toString(), 0);

        // The parent folders and an empty file are created first, and a failure here returns false
        // without writing anything.
        if (!file.exists()) {
            if (file.getParentFile() != null && file.getParentFile().exists() == false) {
                file.getParentFile().mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // FileWriter truncates the existing file, so each save fully replaces the earlier JSON.
        try (FileWriter writer = new FileWriter(file)) {
            GsonProvider.standard().toJson(object, writer);
            return true;
        } catch (IOException e) {
            Log.severe("Failed to save Json Profile in: " + this.getClass().getName());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected File getFile(String key, int subProfile) {
        // For example, a UUID key with sub-profile 0 maps to "<uuid>.json", while sub-profile 2
        // maps to "<uuid>-2.json" in the storage directory.
        if (subProfile == 0) {
            return new File(this.getStorageDirectory(), key + ".json");
        } else return new File(this.getStorageDirectory(), key + "-" + subProfile + ".json");
    }
}
