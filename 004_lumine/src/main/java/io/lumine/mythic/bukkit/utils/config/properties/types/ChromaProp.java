/*
 * Reads a colour from a string at the node through Chroma.of, with 255,255,255,255 as the default
 * unless another Chroma is given.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import org.bukkit.configuration.ConfigurationSection;

public class ChromaProp extends PropertyType<Chroma> {
    private final Chroma defaultValue;

    public ChromaProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.defaultValue = Chroma.of(255, 255, 255, 255);
    }

    public ChromaProp(LuminePlugin plugin, Object file, String node, Chroma defaultValue) {
        super(plugin, file, node);
        this.defaultValue = defaultValue;
    }

    @Override
    protected Chroma compute(final ConfigurationSection section, final String node) {
        // A missing section or string gives the default. Any string that is present goes to
        // Chroma.of unchanged, so the parsing rules and failures are those of Chroma.
        if (section == null) return this.defaultValue;
        final String prop = section.getString(node);
        if (prop == null) return this.defaultValue;
        final String value = section.getString(node);
        return (value == null) ? null : Chroma.of(value);
    }

    @Override
    public Chroma getDefaultValue() {
        return defaultValue;
    }
}
