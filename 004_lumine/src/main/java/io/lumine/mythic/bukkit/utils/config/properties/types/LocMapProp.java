/*
 * Reads the child section at the node and maps each direct key to a Locus parsed from its "x,y,z"
 * string value; nested keys are not visited.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Locus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class LocMapProp extends PropertyType<Map<String, Locus>> {

	public LocMapProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected Map<String, Locus> compute(ConfigurationSection section, String node) {
		Map<String, Locus> result = new HashMap<>();
		if (section == null)
			return result;
		// Reassigns section to the child so the loop reads keys relative to it; a node that is
		// absent or not a section yields an empty map.
		section = section.getConfigurationSection(node);
		if (section == null)
			return result;

		for (String key : section.getKeys(false)) {
			String prop = section.getString(key);
			// A null or malformed value, such as "1,2", throws inside the try, and only that key
			// is dropped.
			try {
				String[] split = prop.split(",");
				double x = Double.valueOf(split[0]);
				double y = Double.valueOf(split[1]);
				double z = Double.valueOf(split[2]);
				result.put(key, Locus.of(x, y, z));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected Map<String, Locus> getDefaultValue() {
		return Collections.emptyMap();
	}
}
