package io.lumine.mythic.core.utils;

import com.google.gson.Gson;

import io.lumine.mythic.bukkit.utils.gson.GsonProvider;

/**
 * The Gson the plugin uses, with the type adapters registered when the plugin enables.
 */
public final class MythicGson {

    private MythicGson() {
    }

    public static Gson get() {
        return GsonProvider.get();
    }
}
