/*
 * Reads and writes a list of coordinates stored as "x,y,z" strings, turning each one into a Locus.
 * compute parses entries independently, and set writes the same text form back into the
 * configuration without saving the file.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Locus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class LocListProp extends PropertyType<List<Locus>> {

	public LocListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
	}

	@Override
	protected List<Locus> compute(ConfigurationSection section, String node) {
		// A fresh mutable list is returned even when nothing is read, unlike the immutable empty
		// default.
		List<Locus> result = new ArrayList<>();
		if (section == null)
			return result;
		// Each entry is parsed on its own; a bad entry is logged and left out while the rest are
		// kept.
		List<String> listprop = section.getStringList(node);
		if (listprop == null)
			return result;
		for (String prop : listprop) {
			try {
				// Fields past the third are ignored. Fewer than three, as in "1,64", throws and
				// the entry is skipped.
				String[] split = prop.split(",");
				double x = Double.valueOf(split[0]);
				double y = Double.valueOf(split[1]);
				double z = Double.valueOf(split[2]);
				result.add(Locus.of(x, y, z));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected List<Locus> getDefaultValue() {
		return Collections.emptyList();
	}

	@Override
	public void set(String holder, List<Locus> value) {
		if (config == null) {
			return;
		}

		List<String> out = new ArrayList<>();
		for (Locus locus : value) {
			String o = locus.getX() + "," + locus.getY() + "," + locus.getZ();
			out.add(o);
		}

		// Writes under holder.node when a holder is given, else at node itself.
		this.config.set((holder == null) ? node : holder + "." + node, out);
	}
}
