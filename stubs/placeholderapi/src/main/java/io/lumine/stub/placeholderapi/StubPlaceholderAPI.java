// Stand-in for the PlaceholderAPI plugin: a plugin that is present and enabled, so that others hook into it; its API
// (me.clip.placeholderapi.PlaceholderAPI) works without it.
package io.lumine.stub.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class StubPlaceholderAPI extends JavaPlugin {
}
