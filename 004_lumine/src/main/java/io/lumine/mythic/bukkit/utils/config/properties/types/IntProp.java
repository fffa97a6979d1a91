/*
 * Reads an integer at a config node, falling back to 0 or a supplied default when the section or
 * key is missing.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;

public class IntProp extends PropertyType<Integer> {

	private final Integer defaultValue;

	public IntProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
		this.defaultValue = 0;
	}

	public IntProp(LuminePlugin plugin, Object file, String node, int defaultValue) {
		super(plugin, file, node);
		this.defaultValue = defaultValue;
	}

	@Override
	public Integer compute(ConfigurationSection section, String value) {
		if (section == null) {
			return defaultValue;
		}
		// getInt returns defaultValue when the key is absent or holds no number; for example,
		// "abc" gives the default.
		return section.getInt(value, defaultValue);
	}

	@Override
	public Integer getDefaultValue() {
		return defaultValue;
	}
}
