/*
 * Exposes the nested section at a node as a property value. It yields null when the parent section
 * is absent or when the node holds a plain value instead of a section.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;

public class ConfigurationSectionProp extends PropertyType<ConfigurationSection> {
	
	public ConfigurationSectionProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
	}

	@Override
	protected ConfigurationSection compute(ConfigurationSection section, String node) {
		if (section == null)
			return null;

		// Checking first means a scalar at this node gives null instead of being returned as a
		// section.
		if (section.isConfigurationSection(node))
			return section.getConfigurationSection(node);

		return null;
	}

	@Override
	protected ConfigurationSection getDefaultValue() {
		return null;
	}
	
}
