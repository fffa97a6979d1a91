package io.lumine.mythic.core.holograms;

import io.lumine.mythic.bukkit.MythicBukkit;

/**
 * The hologram manager of the plugin, as MythicBukkit creates it: the first-commit HologramManager
 * with the compatibility manager of the plugin.
 */
public class HologramExecutor extends HologramManager {

    public HologramExecutor(MythicBukkit plugin) {
        // The compatibility manager is read once, when the executor is built.
        super(plugin, plugin.getCompatibility());
    }
}
