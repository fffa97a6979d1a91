package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A list of text lines. A missing node gives a new copy of the default, which is empty unless one
 * is given.
 */
public class StringListProp extends PropertyType<List<String>> {

	private final List<String> defaultValue;

	public StringListProp(LuminePlugin plugin, Object scope, String node) {
		this(plugin, scope, node, new ArrayList<>());
	}

	public StringListProp(LuminePlugin plugin, Object scope, String node, List<String> defaultValue) {
		super(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected List<String> compute(ConfigurationSection section, String node) {
		// A node that is not set gives the default, because getStringList would give an empty list
		// and hide a non-empty default.
		if (section == null || !section.isSet(node))
			return getDefaultValue();
		// A new ArrayList each time, so the caller may change the result without touching the
		// section.
		return new ArrayList<>(section.getStringList(node));
	}

	@Override
	public List<String> getDefaultValue() {
		// A fresh copy on every call, so changing a returned list never changes the default. A
		// null default stays null.
		return defaultValue == null ? null : new ArrayList<>(defaultValue);
	}
}
