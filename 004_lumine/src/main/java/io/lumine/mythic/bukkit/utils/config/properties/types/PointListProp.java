package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Point;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A list of points, each entry in the form PointProp uses: "x,y,z,world[,yaw[,pitch]]".
 */
public class PointListProp extends PropertyType<List<Point>> {

	public PointListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	/**
	 * Returns a new mutable list, never null. Entries that do not parse are printed and skipped.
	 */
	@Override
	protected List<Point> compute(ConfigurationSection section, String node) {
		final List<Point> result = new ArrayList<>();
		// A missing section gives an empty list, the same as the default.
		if (section == null)
			return result;
		// A missing node reads as an empty list.
		for (String prop : section.getStringList(node)) {
			try {
				result.add(PointProp.parse(prop));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected List<Point> getDefaultValue() {
		return new ArrayList<>();
	}

	/**
	 * Writes the points as a string list under "holder.node", or under node when holder is null,
	 * and saves the file when asked to.
	 */
	@Override
	public void set(String holder, List<Point> value, boolean save) {
		if (this.config == null)
			return;
		final List<String> out = new ArrayList<>();
		for (Point point : value) {
			out.add(PointProp.serialize(point));
		}
		// An empty holder also writes at the top level.
		if (holder != null && !holder.isEmpty())
			this.config.set(holder + "." + this.node, out);
		else
			this.config.set(this.node, out);
		// A failed save is printed; the value stays set in memory.
		if (save) {
			try {
				((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
	}
}
