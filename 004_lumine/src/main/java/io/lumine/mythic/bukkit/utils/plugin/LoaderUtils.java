package io.lumine.mythic.bukkit.utils.plugin;

/**
 * Gives library code the plugin that loaded it, without passing it around.
 */
public final class LoaderUtils {

	/**
	 * Holds only the most recently constructed plugin; a second LuminePlugin replaces the first.
	 */
	private static LuminePlugin plugin = null;

	private LoaderUtils() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * The plugin that was created last; set when a {@link LuminePlugin} is constructed.
	 */
	public static synchronized LuminePlugin getPlugin() {
		if (plugin == null) throw new IllegalStateException("No LuminePlugin has been created yet");
		return plugin;
	}

	static synchronized void setPlugin(LuminePlugin plugin) {
		LoaderUtils.plugin = plugin;
	}
}
