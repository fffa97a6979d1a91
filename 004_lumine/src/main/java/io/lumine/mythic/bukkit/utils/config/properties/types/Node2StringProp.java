/*
 * Reads the child section at the node as a map from each direct key to its string value.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class Node2StringProp extends PropertyType<Map<String, String>> {


	public Node2StringProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected Map<String, String> compute(ConfigurationSection section, String node) {
		// An unset node gives the immutable empty default, and a set node that is not a section
		// also gives an empty map.
		if (section == null || !section.isSet(node))
			return getDefaultValue();

		ConfigurationSection subSection = section.getConfigurationSection(node);
		if (subSection == null)
			return Collections.emptyMap();
		Map<String, String> ret = new HashMap<>();
		for (String key : subSection.getKeys(false)) {
			// Only children stored as strings are kept; numbers, booleans, lists and nested
			// sections are left out.
			if (subSection.isString(key))
				ret.put(key, subSection.getString(key));
		}

		return ret;
	}

	@Override
	protected Map<String, String> getDefaultValue() {
		return Collections.emptyMap();
	}
}
