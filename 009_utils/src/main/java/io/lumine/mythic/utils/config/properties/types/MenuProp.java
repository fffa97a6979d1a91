/*
 * Reads a menu definition from a configuration section into an EditableMenuBuilder: a display
 * title, icons keyed by their config names with the slots each fills, and a list of data slots.
 * Slot positions come from one of two layouts. In one, rows of schema keys form a grid, and each
 * icon's Mapping value picks the key whose cells it fills. In the other, used when the schema maps
 * no icon keys, each icon lists its slots directly.
 */
package io.lumine.mythic.utils.config.properties.types;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.utils.config.ConfigurationSection;
import io.lumine.mythic.utils.config.properties.PropertyType;
import io.lumine.mythic.utils.menu.EditableIcon;
import io.lumine.mythic.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.utils.menu.IconBuilder;
import io.lumine.mythic.utils.menu.MenuBuilder;
import io.lumine.mythic.utils.plugin.LuminePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuProp<T> extends PropertyType<EditableMenuBuilder<T>> {

	private MenuBuilder<T> def;

	/**
	 * Sub-properties are resolved under this property's own node, at its Display, Schema and Icons
	 * children.
	 */
	private LangProp DISPLAY;
	private StringListProp SCHEMA;
	private NodeListProp ICON_NODES;

	public MenuProp(LuminePlugin plugin, Object file, String node, MenuBuilder<T> def) {
		super(plugin, file, node);
		this.DISPLAY = new LangProp(plugin, file, node + ".Display", "Menu");
		this.SCHEMA = new StringListProp(plugin, file, node + ".Schema");
		this.ICON_NODES = new NodeListProp(plugin, file, node + ".Icons");
		this.def = def;
	}

	@Override
	protected EditableMenuBuilder<T> compute(final ConfigurationSection section, final String node) {
		// With no section the result is null, because getDefault returns null.
		if (section == null) return getDefault();
		String display = DISPLAY.get(section);

		Map<String, EditableIcon<T>> icons = new HashMap<>();

		List<String> schema = SCHEMA.get(section);
		// Holds each schema key with every slot it occupies. Data slots marked "$" are kept apart
		// in schemaDataIcons.
		Map<String, List<Integer>> schemaMap = Maps.newHashMap();
		List<Integer> schemaDataIcons = Lists.newArrayList();
		if (schema != null && !schema.isEmpty()) {
			int lineNumber = 0;
			for (String line : schema) {
				int i = 0;
				for (String key : line.split(" ")) {
					// "$" marks a data slot; any other key maps an icon to this slot
					if (key.equals("$")) {
						// The slot index is row times nine plus column, so "$" as the third key on
						// the second row gives 1*9+2 = 11.
						schemaDataIcons.add((lineNumber * 9) + i);
					} else {
						if (!schemaMap.containsKey(key)) schemaMap.put(key, new ArrayList<>());
						schemaMap.get(key).add((lineNumber * 9) + i);
					}

					// Only the first nine keys of a row are read.
					if (++i >= 9) break;
				}
				// Reading ends once the row with index 6 has been processed.
				if (++lineNumber > 6) break;
			}
		}

// We have a config in the new schema format
		if (!schemaMap.isEmpty()) {
			for (String key : ICON_NODES.get(section)) {
				IconProp<T> iconProp = new IconProp<>(plugin, file, node + ".Icons." + key);
				StringProp slotsProp = new StringProp(plugin, file, node + ".Icons." + key + ".Mapping");

				final String strSlots = slotsProp.get(section);
				// An icon whose Mapping value names no schema key is left out of the menu.
				if (!schemaMap.containsKey(strSlots)) continue;
				final List<Integer> slots = schemaMap.get(strSlots);

				IconBuilder<T> iconBuilder = iconProp.get(section);
				iconBuilder.hideFlags();

				icons.put(key, new EditableIcon<>(iconBuilder, slots));
			}
		} else {
// We have a config in the old format
			for (String key : ICON_NODES.get(section)) {
				IconProp<T> iconProp = new IconProp<>(plugin, file, node + ".Icons." + key);
				StringProp slotsProp = new StringProp(plugin, file, node + ".Icons." + key + ".Slots");

				final String strSlots = slotsProp.get(section);
				final List<Integer> slots = new ArrayList<>();
				String[] split = strSlots.split(",");

				// For example, "0,1,2" gives slots 0, 1 and 2. Entries that fail to parse, such as
				// " 1" with a space, print a stack trace and are skipped.
				for (String s : split) {
					try {
						int i = Integer.valueOf(s);
						slots.add(i);
					} catch (Exception | Error ex) {
						ex.printStackTrace();
					}
				}

				IconBuilder<T> iconBuilder = iconProp.get(section);
				iconBuilder.hideFlags();

				icons.put(key, new EditableIcon<>(iconBuilder, slots));
			}
		}

		return new EditableMenuBuilder<>(MenuBuilder.create().title(display),
				icons, schemaDataIcons);
	}

	@Override
	public void set(final String holder, final EditableMenuBuilder<T> value) {
		if (config == null) return;
	}

	private EditableMenuBuilder getDefault() {
		return null;
	}
}
