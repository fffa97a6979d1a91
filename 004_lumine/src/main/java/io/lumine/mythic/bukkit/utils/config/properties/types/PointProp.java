package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Direction;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.bukkit.utils.serialize.Position;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A point in a named world with a facing, stored as "x,y,z,world[,yaw[,pitch]]", e.g.
 * "10.5,64,-3,world,90,0". Yaw and pitch default to 0.
 */
public class PointProp extends PropertyType<Point> {

	/**
	 * May be null.
	 */
	private final Point defaultValue;

	/**
	 * Without an explicit default, a missing value reads as null.
	 */
	public PointProp(LuminePlugin plugin, Object scope, String node) {
		this(plugin, scope, node, null);
	}

	public PointProp(LuminePlugin plugin, Object scope, String node, Point defaultValue) {
		super(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected Point compute(ConfigurationSection section, String node) {
		// A missing section or node gives the default.
		if (section == null)
			return defaultValue;
		final String prop = section.getString(node);
		if (prop == null)
			return defaultValue;
		try {
			return parse(prop);
		} catch (Exception | Error ex) {
			ex.printStackTrace();
		}
		// A value that does not parse gives null, not the default.
		return null;
	}

	/**
	 * Package-private so PointListProp reads and writes the same format.
	 */
	static Point parse(String prop) {
		// Fields split on every ',' with no escaping. Fewer than four fields throws; more than six
		// are ignored. "1,2,3,world" gives yaw 0 and pitch 0.
		final String[] split = prop.split(",");
		final double x = Double.parseDouble(split[0].trim());
		final double y = Double.parseDouble(split[1].trim());
		final double z = Double.parseDouble(split[2].trim());
		final String world = split[3].trim();
		final float yaw = split.length > 4 ? Float.parseFloat(split[4].trim()) : 0F;
		final float pitch = split.length > 5 ? Float.parseFloat(split[5].trim()) : 0F;
		return Point.of(Position.of(x, y, z, world), Direction.of(yaw, pitch));
	}

	/**
	 * Always writes all six fields.
	 */
	static String serialize(Point point) {
		final Position position = point.getPosition();
		final Direction direction = point.getDirection();
		// Numbers print in Java's form, so 64 is written "64.0" and reads back the same.
		return position.getX() + "," + position.getY() + "," + position.getZ() + "," + position.getWorld()
				+ "," + direction.getYaw() + "," + direction.getPitch();
	}

	/**
	 * Writes the point under "holder.node", or under node when holder is null, and saves the
	 * file when asked to.
	 */
	@Override
	public void set(String holder, Point value, boolean save) {
		if (this.config == null)
			return;
		// A null value throws here, before anything is written.
		final String val = serialize(value);
		// An empty holder also writes at the top level.
		if (holder != null && !holder.isEmpty())
			this.config.set(holder + "." + this.node, val);
		else
			this.config.set(this.node, val);
		if (save) {
			try {
				((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public Point getDefaultValue() {
		return defaultValue;
	}
}
