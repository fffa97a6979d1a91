/*
 * Reads a boolean flag from the configuration and falls back to a fixed default, which is false
 * unless one is given.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.configuration.ConfigurationSection;

public class BooleanProp extends PropertyType<Boolean> {
    private final Boolean defaultValue;

    public BooleanProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = false;
    }

    public BooleanProp(LuminePlugin plugin, Object file, String node, boolean defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    public Boolean compute(final ConfigurationSection section, final String value) {
        if (section == null) return defaultValue;
        // The parameter holds the node path despite its name. getBoolean returns the default when
        // the path is absent or does not hold a boolean.
        return section.getBoolean(value, defaultValue);
    }

    @Override
    public Boolean getDefaultValue() {
        return defaultValue;
    }
}
