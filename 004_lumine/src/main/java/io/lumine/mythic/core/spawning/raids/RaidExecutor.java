/*
 * A reloadable module bound to the plugin; its load and unload hooks are empty and it holds no
 * state.
 */
package io.lumine.mythic.core.spawning.raids;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;

public class RaidExecutor extends ReloadableModule<MythicBukkit> {
    public RaidExecutor(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
    }

    @Override
    public void unload() {
    }
}
