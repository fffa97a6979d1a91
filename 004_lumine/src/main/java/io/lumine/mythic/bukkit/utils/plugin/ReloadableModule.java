package io.lumine.mythic.bukkit.utils.plugin;

/**
 * A plugin module whose owner reloads it by calling {@link #unload()} and then
 * {@link #load(LuminePlugin)} again.
 */
public abstract class ReloadableModule<T extends LuminePlugin> extends PluginModule<T> {

	public ReloadableModule(T plugin) {
		super(plugin);
	}

	/**
	 * Pass false when load needs fields that the subclass has not yet set.
	 */
	public ReloadableModule(T plugin, boolean doLoad) {
		super(plugin, doLoad);
	}
}
