/*
 * Holds a single Locus kept as an "x,y,z" string. compute parses it, falling back to a default for
 * a missing section or key. set writes the same form and then saves the backing file through the
 * plugin.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Locus;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class LocProp extends PropertyType<Locus> {

	private final Locus defaultValue;

	public LocProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
		// The origin is used when no default is supplied.
		this.defaultValue = Locus.of(0, 0, 0);
	}

	public LocProp(LuminePlugin plugin, Object scope, String node, Locus defaultValue) {
		super(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected Locus compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;
		String prop = section.getString(node);
		// An absent key gives the default, but a present, malformed value is logged and gives
		// null.
		if (prop == null)
			return defaultValue;

		try {
			String[] split = prop.split(",");
			double x = Double.valueOf(split[0]);
			double y = Double.valueOf(split[1]);
			double z = Double.valueOf(split[2]);
			return Locus.of(x, y, z);
		} catch (Exception | Error ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void set(String holder, Locus value) {
		if (config == null) {
			return;
		}

		// Uses the same comma form compute reads, so a saved value parses back.
		String val = value.getX() + "," + value.getY() + "," + value.getZ();
		if (holder != null) {
			this.config.set(holder + "." + node, val);
		} else {
			this.config.set(node, val);
		}
		// Saving needs config to be a FileConfiguration. Any failure, including the cast, is
		// logged and the in-memory value stays set.
		try {
			((FileConfiguration) config).save(plugin.getPropertyFile(file));
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Locus getDefaultValue() {
		return defaultValue;
	}
}
