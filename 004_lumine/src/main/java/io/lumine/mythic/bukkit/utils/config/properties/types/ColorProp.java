/*
 * Reads and writes a colour property stored as a string at a config node, turning it into a Chroma
 * via Chroma.of and back via its short form. Reads fall back to the default when the section or
 * string is missing. Writes go into the shared config and then save it to the property file the
 * plugin resolves for this file key.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ColorProp extends PropertyType<Chroma> {

	/**
	 * Returned when no section or string is present; the three-argument constructor sets each
	 * channel to 255.
	 */
	private final Chroma defaultValue;

	public ColorProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
		defaultValue = Chroma.of(0xFF, 0xFF, 0xFF);
	}

	public ColorProp(LuminePlugin plugin, Object file, String node, Chroma defaultValue) {
		super(plugin, file, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected Chroma compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;

		String prop = section.getString(node);
		if (prop == null) {
			return defaultValue;
		}
		// A string that Chroma.of cannot parse prints a stack trace and yields null, not the
		// default.
		try {
			return Chroma.of(prop);
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void set(String holder, Chroma value) {
		if (config == null)
			return;

		// value must be non-null here, because serializeShortForm is called before any check.
		String val = value.serializeShortForm();
		// With a holder the value goes under "holder.node"; for example, holder "a" and node
		// "Color" give "a.Color".
		if (holder != null) {
			this.config.set(holder + "." + node, val);
		} else {
			this.config.set(node, val);
		}
		// The cast assumes config is a FileConfiguration, and any failure while saving is only
		// printed.
		try {
			((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Chroma getDefaultValue() {
		return defaultValue;
	}

}
