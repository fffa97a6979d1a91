package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Position;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A point in a named world, stored as "x,y,z,world", e.g. "10.5,64,-3,world".
 */
public class PositionProp extends PropertyType<Position> {

	private final Position defaultValue;

	public PositionProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
		// The default is the origin in a world named "world".
		this.defaultValue = Position.of(0, 0, 0, "world");
	}

	public PositionProp(LuminePlugin plugin, Object scope, String node, Position defaultValue) {
		super(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	/**
	 * A missing section or node gives the default; a value that does not parse gives null and
	 * is printed.
	 */
	@Override
	protected Position compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;
		final String prop = section.getString(node);
		if (prop == null)
			return defaultValue;
		try {
			// Fields past the fourth are ignored, so a PointProp value like "1,2,3,world,90,0"
			// reads as its position.
			final String[] split = prop.split(",");
			return Position.of(Double.parseDouble(split[0].trim()), Double.parseDouble(split[1].trim()),
					Double.parseDouble(split[2].trim()), split[3].trim());
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
		// Reached only when parsing threw; the default is not used.
		return null;
	}

	/**
	 * Writes "x,y,z,world" under "holder.node", or under node when holder is null, and saves the
	 * file.
	 */
	@Override
	public void set(String holder, Position value) {
		if (this.config == null)
			return;
		final String val = value.getX() + "," + value.getY() + "," + value.getZ() + "," + value.getWorld();
		// Only null selects the top level; an empty holder gives the path "." followed by node.
		if (holder != null)
			this.config.set(holder + "." + this.node, val);
		else
			this.config.set(this.node, val);
		// This overload always saves.
		try {
			((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Position getDefaultValue() {
		return defaultValue;
	}
}
