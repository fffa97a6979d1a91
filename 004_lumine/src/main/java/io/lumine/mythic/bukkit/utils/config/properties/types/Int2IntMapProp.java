/*
 * Reads a subsection whose keys and values are both integers into a map; for example, "3: 7" gives
 * 3 → 7. A missing section gives an empty map. Each entry that fails to parse is skipped with a
 * printed trace, and the rest are kept.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import com.google.common.collect.Maps;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class Int2IntMapProp extends PropertyType<Map<Integer, Integer>> {

	public Int2IntMapProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
	}

	@Override
	protected Map<Integer, Integer> compute(ConfigurationSection section, String node) {
		// A new map is built on each call, so a null section or node still returns its own empty
		// HashMap.
		final Map<Integer, Integer> result = new HashMap<>();
		if (section == null)
			return result;

		section = section.getConfigurationSection(node);
		if (section == null)
			return result;

		for (String key : section.getKeys(false)) {
			// getString turns a number such as 7 into "7", so numeric values parse. A key like "a"
			// throws, and only that entry is skipped.
			String prop = section.getString(key);
			try {
				int ik = Integer.parseInt(key);
				int iv = Integer.parseInt(prop);

				result.put(ik, iv);
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected Map<Integer, Integer> getDefaultValue() {
		return Maps.newHashMap();
	}

}
