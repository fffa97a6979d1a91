/*
 * Builds an editable menu description from a configuration block whose child keys supply title,
 * optional schema, icons, size, static flag and update interval. Schema lines become slot numbers
 * grouped by symbol, and three reserved symbols are collected into separate slot lists. Icons take
 * their slots either from a schema symbol named by Mapping or, when the schema has no ordinary
 * symbols, from a comma list in Slots. The result wraps a MenuBuilder, the icons and the reserved
 * slot lists in an EditableMenuBuilder.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.menu.EditableIcon;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuBuilder;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public class MenuProp<T> extends PropertyType<EditableMenuBuilder<T>> {

	/**
	 * Sub-properties are fixed at construction, each reading a child key of the node. Their
	 * defaults are title Menu, size -1, not static and interval 1.
	 */
	private LangProp DISPLAY;
	private StringListProp SCHEMA;
	private NodeListProp ICON_NODES;
	private IntProp SIZE;

	private BooleanProp STATIC;
	private IntProp UPDATE_INTERVAL;

	private MenuBuilder<T> defaultValue;

	public MenuProp(LuminePlugin plugin, Object scope, String node, MenuBuilder<T> defaultValue) {
		super(plugin, scope, node);
		this.DISPLAY = new LangProp(plugin, scope, node + ".Display", "Menu");
		this.SCHEMA = new StringListProp(plugin, scope, node + ".Schema");
		this.ICON_NODES = new NodeListProp(plugin, scope, node + ".Icons");
		this.SIZE = new IntProp(plugin, scope, node + ".Size", -1);

		this.STATIC = new BooleanProp(plugin, scope, node + ".Static", false);
		this.UPDATE_INTERVAL = new IntProp(plugin, scope, node + ".UpdateInterval", 1);

		this.defaultValue = defaultValue;
	}

	@Override
	protected EditableMenuBuilder<T> compute(ConfigurationSection section, String node) {
		if (section == null) {
			return getDefault();
		} else {
			String display = this.DISPLAY.get(section);
			int size = (int) this.SIZE.get(section);
			Map<String, EditableIcon<T>> icons = new HashMap<>();
			List<String> schema = this.SCHEMA.get(section);
			Map<String, List<Integer>> schemaMap = Maps.newHashMap();

			List<Integer> schemaDataIcons = Lists.newArrayList(); // Data icons
			// Secondary data slots
			List<Integer> schemaSecondaryDataIcons = Lists.newArrayList();
			List<Integer> schemaFreeIcons = Lists.newArrayList(); // Free icons

			if (schema != null && !schema.isEmpty()) {


				// Each schema line is a row of 9 slots; keys are separated by spaces
				int lineNumber = 0;
				for (String line : schema) {

					int i = 0;
					// Tokens are split on single spaces, so two adjacent spaces produce an empty
					// token that still takes a slot.
					for (String key : line.split(" ")) {

						// $, % and ~ fill the data, secondary data and free slot lists; every
						// other token becomes a key in schemaMap.
						if (key.equals("$")) {
							// Slot index is row*9+column; for example, the fourth token on the
							// third line gives 2*9+3=21.
							schemaDataIcons.add((lineNumber * 9) + i);
						} else if (key.equals("%")) {
							schemaSecondaryDataIcons.add((lineNumber * 9) + i);
						} else if (key.equals("~")) {
							schemaFreeIcons.add((lineNumber * 9) + i);
						} else {

							if (!schemaMap.containsKey(key)) {
								schemaMap.put(key, new ArrayList<>());
							}

							schemaMap.get(key).add((lineNumber * 9) + i);
						}

						// Columns past the ninth on a line are dropped.
						if (++i >= 9) {
							break;
						}
					}

					// Stops after the seventh line, where lineNumber reaches 7, so slots run from
					// 0 to 62 at most.
					if (++lineNumber > 6) {
						break;
					}
				}
			}

			// Mapping mode applies whenever at least one ordinary symbol exists. A schema with
			// only $, % and ~ falls through to Slots mode.
			if (!schemaMap.isEmpty()) {
				for (String key : this.ICON_NODES.get(section)) {

					// Per-icon properties are built anew on each compute, all reading under
					// node.Icons.<key> of the same section.
					IconProp<T> iconProp = new IconProp<>(plugin, this.scope, node + ".Icons." + key);
					ConfigurationSectionProp configProp = new ConfigurationSectionProp(plugin, this.scope, node + ".Icons." + key);
					StringProp slotsProp = new StringProp(plugin, this.scope, node + ".Icons." + key + ".Mapping");

					String strSlots = slotsProp.get(section);
					// Slots are the positions of the symbol named by Mapping, or null when that
					// symbol is not in the schema.
					List<Integer> slots = schemaMap.get(strSlots);
					IconBuilder<T> iconBuilder = iconProp.get(section);

					// Only icons in Mapping mode have their flags hidden.
					iconBuilder.hideFlags();

					icons.put(key, new EditableIcon<>(iconBuilder, slots, configProp.get(section)));
				}

			} else {
				for (String key : this.ICON_NODES.get(section)) {

					IconProp<T> iconProp = new IconProp<>(plugin, this.scope, node + ".Icons." + key);
					ConfigurationSectionProp configProp = new ConfigurationSectionProp(plugin, this.scope, node + ".Icons." + key);
					StringProp slotsProp = new StringProp(plugin, this.scope, node + ".Icons." + key + ".Slots");

					String strSlots = slotsProp.get(section);
					List<Integer> slots = new ArrayList<>();
					// Slots is a comma list such as "0,1,8"; a token that is not an integer,
					// including one with spaces, is logged and skipped.
					String[] split = strSlots.split(",");

					for (String s : split) {
						try {
							int i = Integer.valueOf(s);
							slots.add(i);
						} catch (Exception | Error ex) {
							ex.printStackTrace();
						}
					}

					IconBuilder<T> iconBuilder = iconProp.get(section);


					icons.put(key, new EditableIcon<>(iconBuilder, slots, configProp.get(section)));
				}
			}

			MenuBuilder<T> menuBuilder = MenuBuilder.<T>create().title(display);
			// Size is applied only when positive, so the default -1 leaves the builder's own size.
			if (size > 0) {
				menuBuilder.size(size);
			}

			menuBuilder.setStatic(this.STATIC.get(section));
			menuBuilder.setUpdateInterval(this.UPDATE_INTERVAL.get(section));

			return new EditableMenuBuilder<>(section, menuBuilder, icons, schemaDataIcons, schemaSecondaryDataIcons, schemaFreeIcons);
		}
	}

	@Override
	protected EditableMenuBuilder<T> getDefaultValue() {
		return null;
	}

	@Override
	public void set(String holder, EditableMenuBuilder<T> value) {
		if (config == null) {
			return;
		}
	}

	private EditableMenuBuilder getDefault() {
		return null;
	}
}
