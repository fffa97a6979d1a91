/*
 * Reads and writes a list of positions with facing, each stored as "x,y,z[,yaw[,pitch]]" and
 * turned into an Orient built from a Locus and a Direction. Entries are parsed independently, and
 * set writes every field back into the configuration without saving the file.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Direction;
import io.lumine.mythic.bukkit.utils.serialize.Locus;
import io.lumine.mythic.bukkit.utils.serialize.Orient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class OrientListProp extends PropertyType<List<Orient>> {

	public OrientListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected List<Orient> compute(ConfigurationSection section, String node) {
		List<Orient> result = new ArrayList<>();
		if (section == null)
			return result;
		List<String> listprop = section.getStringList(node);
		if (listprop == null)
			return result;
		for (String prop : listprop) {
			try {
				String[] split = prop.split(",");
				double x = Double.valueOf(split[0]);
				double y = Double.valueOf(split[1]);
				double z = Double.valueOf(split[2]);
				// Yaw and pitch are optional and default to 0, so "10,64,-5,90" gives yaw 90 and
				// pitch 0; fields past the fifth are ignored.
				float yaw = split.length > 3 ? Float.valueOf(split[3]) : 0;
				float pitch = split.length > 4 ? Float.valueOf(split[4]) : 0;
				result.add(Orient.of(Locus.of(x, y, z), Direction.of(yaw, pitch)));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected List<Orient> getDefaultValue() {
		return Collections.emptyList();
	}

	@Override
	public void set(String holder, List<Orient> value) {
		if (config == null) {
			return;
		}

		List<String> out = new ArrayList<>();
		for (Orient orient : value) {
			// Always writes all five fields, so entries read without yaw or pitch are written back
			// with zeros, and each line parses back through compute.
			String o = orient.getLocus().getX() + "," + orient.getLocus().getY() + "," + orient.getLocus().getZ() + "," + orient.getDirection().getYaw() + "," + orient.getDirection().getPitch();
			out.add(o);
		}
		// Writes under holder.node when a holder is given, else at node itself.
		this.config.set((holder == null) ? node : holder + "." + node, out);
	}
}
