/*
 * Lazily builds one shared TimingManager for the plugin that LoaderUtils returns, and hands that
 * same instance to every caller of get.
 */
package io.lumine.mythic.bukkit.utils.timings;

import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.timingslib.TimingManager;

public final class Timings {
    /**
     * Stays null until the first get call fills it.
     */
    private static TimingManager timingManager = null;

    private Timings() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }

    /**
     * Being synchronized stops two threads racing on the first call from each creating a manager.
     */
    public static synchronized TimingManager get() {
        if (Timings.timingManager == null) {
            final LuminePlugin plugin = LoaderUtils.getPlugin();
            Timings.timingManager = TimingManager.of(plugin);
        }

        return Timings.timingManager;
    }
}
