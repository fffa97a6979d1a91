/*
 * Sets up the base serializing module for the plugin: every subclass passes the name "data" and
 * the Gson instance from GsonProvider.
 */
package io.lumine.mythic.core;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.serialization.SerializingModule;

public abstract class SerializingComponent extends SerializingModule<MythicBukkit> {

    public SerializingComponent(MythicBukkit plugin) {
        super(plugin, "data", GsonProvider.get());
    }
}
