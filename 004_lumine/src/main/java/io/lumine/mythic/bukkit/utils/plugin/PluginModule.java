package io.lumine.mythic.bukkit.utils.plugin;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;

/**
 * A part of a plugin with its own load and unload steps. Tasks and event subscriptions bound to
 * the module are ended when it is closed.
 */
public abstract class PluginModule<T extends LuminePlugin> implements Terminable, TerminableConsumer {

	protected final T plugin;
	private final TerminableRegistry components = TerminableRegistry.create();

	/**
	 * Creates the module and loads it at once.
	 */
	public PluginModule(T plugin) {
		this(plugin, true);
	}

	/**
	 * @param doLoad whether to call {@link #load(LuminePlugin)} now; when false the owner calls
	 *               it later
	 */
	public PluginModule(T plugin, boolean doLoad) {
		this.plugin = plugin;
		// load runs inside this constructor, before any subclass field is assigned. A subclass
		// whose load needs its own fields passes false and calls load itself.
		if (doLoad) load(plugin);
	}

	public abstract void load(T plugin);

	public abstract void unload();

	public T getPlugin() {
		return this.plugin;
	}

	@Override
	public <A extends AutoCloseable> A bind(A terminable) {
		return this.components.bind(terminable);
	}

	/**
	 * Unloads the module and ends everything bound to it.
	 */
	@Override
	public void close() throws Exception {
		try {
			// unload runs before the bound terminables close. The finally closes them even when
			// unload throws.
			unload();
		} finally {
			this.components.close();
		}
	}
}
