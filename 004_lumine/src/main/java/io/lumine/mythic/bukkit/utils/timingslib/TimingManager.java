/*
 * Holds the plugin it was created for; instances come only from of(), one new object per call.
 */
package io.lumine.mythic.bukkit.utils.timingslib;

import org.bukkit.plugin.Plugin;

/**
 * The timings of one plugin.
 */
public final class TimingManager {

	private final Plugin plugin;

	private TimingManager(Plugin plugin) {
		this.plugin = plugin;
	}

	public static TimingManager of(Plugin plugin) {
		return new TimingManager(plugin);
	}
}
