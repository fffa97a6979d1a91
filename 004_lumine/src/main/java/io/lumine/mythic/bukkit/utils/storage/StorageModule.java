package io.lumine.mythic.bukkit.utils.storage;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;

/**
 * A plugin module that keeps stored data. It is not loaded on construction: a subclass loads once
 * its storage is set up.
 */
public abstract class StorageModule<T extends LuminePlugin> extends PluginModule<T> {

    public StorageModule(T plugin) {
        // false keeps the module from loading in the constructor; the subclass loads once its
        // storage is ready.
        super(plugin, false);
    }
}
