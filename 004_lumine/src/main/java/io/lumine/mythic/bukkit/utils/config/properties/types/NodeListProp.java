/*
 * Lists the names of the direct children of a section, either through the property or through
 * static helpers that load a YAML file directly.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class NodeListProp extends PropertyType<Set<String>> {

	public NodeListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected Set<String> compute(ConfigurationSection section, String node) {
		// An unset node, or one that is not a section, gives an empty set; getKeys(false) leaves
		// out deeper keys.
		if (section == null || !section.isSet(node))
			return getDefaultValue();
		ConfigurationSection subSection = section.getConfigurationSection(node);
		if (subSection == null)
			return Collections.emptySet();
		return subSection.getKeys(false);
	}

	@Override
	protected Set<String> getDefaultValue() {
		return Collections.emptySet();
	}

	public static Collection<String> getNodes(File file) {
		// An empty path selects the root section, so this returns the file's top-level keys.
		return getNodes(file, "");
	}

	public static Collection<String> getNodes(File file, String node) {
		try {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			// A missing section makes this call throw, and the catch turns that into a logged
			// trace and an empty list.
			return config.getConfigurationSection(node).getKeys(false);
		} catch (Exception | Error ex) {
			ex.printStackTrace();
			return Collections.emptyList();
		}
	}
}
