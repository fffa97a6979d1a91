/*
 * Reads the child section at the node as a map from each direct key to its string list.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class Node2StringListProp extends PropertyType<Map<String, List<String>>> {

	public Node2StringListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected Map<String, List<String>> compute(ConfigurationSection section, String node) {
		// An unset node gives the immutable empty default, and a set node that is not a section
		// also gives an empty map.
		if (section == null || !section.isSet(node))
			return getDefaultValue();
		ConfigurationSection subSection = section.getConfigurationSection(node);
		if (subSection == null)
			return Collections.emptyMap();
		Map<String, List<String>> ret = new HashMap<>();
		for (String key : subSection.getKeys(false)) {
			// Children that are not lists are skipped, so a scalar or a nested section under the
			// node never appears in the result.
			if (subSection.isList(key))
				ret.put(key, subSection.getStringList(key));
		}
		return ret;
	}

	@Override
	protected Map<String, List<String>> getDefaultValue() {
		return Collections.emptyMap();
	}
}
