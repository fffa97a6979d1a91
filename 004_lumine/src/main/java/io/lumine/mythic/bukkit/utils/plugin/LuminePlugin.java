package io.lumine.mythic.bukkit.utils.plugin;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of the plugins built on this library. The server's onLoad, onEnable and onDisable call
 * {@link #load()}, {@link #enable()} and {@link #disable()}; everything bound to the plugin is
 * closed after disable.
 */
public abstract class LuminePlugin extends JavaPlugin implements TerminableConsumer {

	private final TerminableRegistry terminableRegistry = TerminableRegistry.create();
	/** Weakly held, so properties made for short-lived objects do not pile up. */
	private final Set<PropertyType<?>> properties = Collections.newSetFromMap(new WeakHashMap<>());
	private final Map<File, FileConfiguration> propertyConfigs = new ConcurrentHashMap<>();

	public LuminePlugin() {
		// Runs before any subclass field initializer, so those can already call
		// LoaderUtils.getPlugin().
		LoaderUtils.setPlugin(this);
	}

	@Override
	public final void onLoad() {
		load();
	}

	@Override
	public final void onEnable() {
		enable();
	}

	@Override
	public final void onDisable() {
		// terminate runs even when disable throws, so everything bound is closed either way.
		try {
			disable();
		} finally {
			this.terminableRegistry.terminate();
		}
	}

	protected void load() {
	}

	protected void enable() {
	}

	protected void disable() {
	}

	@Override
	public <T extends AutoCloseable> T bind(T terminable) {
		// Bound objects are closed when the plugin is disabled, after disable() has run.
		return this.terminableRegistry.bind(terminable);
	}

	/**
	 * The plugin's jar file.
	 */
	public File getJarFile() {
		return getFile();
	}

	/**
	 * Registers the instance with the server's services manager under the given type.
	 */
	public <T> T provideService(Class<T> clazz, T instance) {
		getServer().getServicesManager().register(clazz, instance, this, ServicePriority.Normal);
		return instance;
	}

	/**
	 * Attaches the command to the command of that name declared in plugin.yml.
	 */
	public <T extends Command<?>> T registerCommand(String name, T command) {
		PluginCommand pluginCommand = getCommand(name);
		if (pluginCommand == null) {
			// A command missing from plugin.yml is logged, not thrown, and the command object is
			// still returned.
			getLogger().warning("Command /" + name + " is not declared in plugin.yml; it was not registered");
			return command;
		}
		pluginCommand.setExecutor(command);
		pluginCommand.setTabCompleter(command);
		return command;
	}

	/**
	 * Copies a resource of the plugin jar to the given file, creating its folders. An existing
	 * file is only overwritten when replace is true.
	 */
	public void saveResource(String resourcePath, File target, boolean replace) {
		// Jar entries use '/', so backslash separators are converted before the lookup.
		resourcePath = resourcePath.replace('\\', '/');
		try (InputStream in = getResource(resourcePath)) {
			// The resource must exist even when the target already exists and nothing is copied.
			if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
			if (target.exists() && !replace) return;
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) parent.mkdirs();
			// REPLACE_EXISTING is needed when replace is true; without it Files.copy fails on an
			// existing file.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new IllegalStateException("Could not save " + resourcePath + " to " + target, ex);
		}
	}

	/**
	 * Records a property type of this plugin.
	 */
	public void registerProperty(PropertyType<?> property) {
		// The weak set is not thread-safe on its own, so every access goes through this lock.
		synchronized (this.properties) {
			this.properties.add(property);
		}
	}

	/**
	 * The file a property scope names: an absolute path as it is, otherwise a path in the data
	 * folder, with ".yml" added when it has no extension.
	 */
	public File getPropertyFile(String file) {
		File absolute = new File(file);
		if (absolute.isAbsolute()) return absolute;
		// "data" becomes data.yml and "data.yaml" stays as it is, but "data.json" becomes
		// data.json.yml, since only .yml and .yaml count.
		String name = file.endsWith(".yml") || file.endsWith(".yaml") ? file : file + ".yml";
		return new File(getDataFolder(), name);
	}

	/**
	 * The configuration of a property file, read once and then shared by every property of that
	 * file until {@link #reloadConfiguration()}. A missing file gives an empty configuration.
	 */
	public FileConfiguration getPropertyConfig(String file, boolean absolute) {
		File target = absolute ? new File(file) : getPropertyFile(file);
		// Keyed by absolute file, so "data" and "data.yml" share one cached configuration.
		return this.propertyConfigs.computeIfAbsent(target.getAbsoluteFile(), YamlConfiguration::loadConfiguration);
	}

	/**
	 * Reads a configuration from a stream, such as a resource of the plugin jar; it is not backed
	 * by any file.
	 */
	public FileConfiguration getPropertyFileInternal(InputStream stream) {
		// A null stream, as getResource gives for a missing entry, yields an empty configuration.
		if (stream == null) return new YamlConfiguration();
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return YamlConfiguration.loadConfiguration(reader);
		} catch (IOException ex) {
			throw new IllegalStateException("Could not read an internal property file", ex);
		}
	}

	/**
	 * Reads every property file again: the cached files are dropped and each registered
	 * property reloads its section.
	 */
	public void reloadConfiguration() {
		// Cleared first so the reloading properties read the files again instead of the cached
		// copies.
		this.propertyConfigs.clear();
		List<PropertyType<?>> current;
		synchronized (this.properties) {
			// Copied under the lock so reload runs without holding it; properties registered
			// during the reload are not reloaded this time.
			current = new ArrayList<>(this.properties);
		}
		current.forEach(PropertyType::reload);
	}
}
