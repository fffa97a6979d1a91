/*
 * Maps a string at a config node to a constant of the given enum class, and writes constants back
 * as their toString text, saving the file after each write. Any value that cannot be resolved
 * yields the default, which is null when the four-argument constructor is used.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class EnumProp<T extends Enum<T>> extends PropertyType<T> {

	private final Class<T> clazz;
	private final T defaultValue;

	public EnumProp(LuminePlugin plugin, Object file, Class<T> clazz, String node) {
		super(plugin, file, node);
		this.clazz = clazz;
		this.defaultValue = null;
	}

	public EnumProp(LuminePlugin plugin, Object file, Class<T> clazz, String node, T defaultValue) {
		super(plugin, file, node);
		this.clazz = clazz;
		this.defaultValue = defaultValue;
	}

	@Override
	protected T compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;

		// Enum.valueOf is case-sensitive and throws for an unknown name or a null string. So "red"
		// for a constant RED, or a missing key, lands in the catch and returns the default.
		try {
			T value = Enum.valueOf(clazz, section.getString(node));
			if (value != null)
				return value;
		} catch (Exception | Error ex) {
			return defaultValue;
		}
		return defaultValue;
	}

	@Override
	public void set(String holder, T value) {
		if (config == null)
			return;

		if (holder != null) {
			// toString is what gets stored, so a value read back only matches when toString
			// returns the constant's name.
			this.config.set(holder + "." + node, value.toString());
		} else {
			this.config.set(node, value.toString());
		}
		// The config is cast to FileConfiguration and saved at once; errors are printed, not
		// thrown.
		try {
			((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public T getDefaultValue() {
		return defaultValue;
	}

}
