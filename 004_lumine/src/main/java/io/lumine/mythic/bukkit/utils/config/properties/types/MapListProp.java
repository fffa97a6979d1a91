/*
 * Reads a list of maps at the node, such as a YAML list of inline objects.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class MapListProp extends PropertyType<List<Map<?, ?>>> {

	public MapListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected List<Map<?, ?>> compute(ConfigurationSection section, String node) {
		// An unset node or missing section gives the immutable empty list; a set node goes to
		// getMapList, which keeps only its map entries.
		if (section == null || !section.isSet(node))
			return getDefaultValue();
		return section.getMapList(node);
	}

	@Override
	protected List<Map<?, ?>> getDefaultValue() {
		return Collections.emptyList();
	}
}
