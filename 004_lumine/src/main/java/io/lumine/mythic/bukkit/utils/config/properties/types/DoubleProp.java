/*
 * Reads a double at a config node, using 0.0 or a default supplied at construction when the
 * section or key is missing.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;

public class DoubleProp extends PropertyType<Double> {

	private final Double defaultValue;

	public DoubleProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
		this.defaultValue = 0.0D;
	}

	public DoubleProp(LuminePlugin plugin, Object file, String node, double defaultValue) {
		super(plugin, file, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected Double compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;

		// getDouble falls back to defaultValue when the node is absent or not numeric, so a
		// missing key and a null section give the same result.
		return section.getDouble(node, this.defaultValue);
	}

	@Override
	public Double getDefaultValue() {
		return defaultValue;
	}

}
