/*
 * A Long property read with Bukkit's getLong, falling back to the stored default, which is 0
 * unless one is given.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;

public class LongProp extends PropertyType<Long> {

	private final Long defaultValue;

	public LongProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
		this.defaultValue = 0L;
	}

	public LongProp(LuminePlugin plugin, Object scope, String node, long defaultValue) {
		super(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	@Override
	public Long compute(ConfigurationSection section, String value) {
		if (section == null)
			return defaultValue;
		return section.getLong(value, defaultValue);
	}

	@Override
	public Long getDefaultValue() {
		return defaultValue;
	}
}
