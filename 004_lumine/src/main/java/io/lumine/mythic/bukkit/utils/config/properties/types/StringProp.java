package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A text property. Without a default given, a missing value reads as null.
 */
public class StringProp extends PropertyType<String> {

	private final String defaultValue;

	public StringProp(LuminePlugin plugin, Object scope, String node) {
		this(plugin, scope, node, null);
	}

	public StringProp(LuminePlugin plugin, Object scope, String node, String defaultValue) {
		super(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected String compute(ConfigurationSection section, String node) {
		// Without a section, the default is returned and nothing is read.
		if (section == null)
			return defaultValue;
		// Numbers and booleans are read as their text.
		final String value = section.getString(node);
		// A missing node gives null here and falls back to the default. An empty string counts as
		// set and is kept.
		return value == null ? defaultValue : value;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}
}
