/*
 * Builds an editable hotbar menu from a config node holding a space-separated Schema string and an
 * Icons subsection. When the schema names at least one key, each icon is placed in the slots whose
 * schema key equals its Mapping string. Otherwise each icon lists its own comma-separated Slots.
 * Every icon's item and click behaviour is read through a fresh IconProp, and its raw section is
 * kept with it. The result wraps an empty HotbarMenuBuilder, the icons by key and the free schema
 * slots.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.menu.EditableIcon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.hotbar.EditableHotbarMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.hotbar.HotbarMenuBuilder;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class HotbarMenuProp<T> extends PropertyType<EditableHotbarMenuBuilder<T>> {

	private HotbarMenuBuilder<T> defaultValue;

	private StringProp SCHEMA;
	private NodeListProp ICON_NODES;

	public HotbarMenuProp(LuminePlugin plugin, Object file, String node, HotbarMenuBuilder<T> defaultValue) {
		super(plugin, file, node);
		this.SCHEMA = new StringProp(plugin, file, node + ".Schema", null);
		this.ICON_NODES = new NodeListProp(plugin, file, node + ".Icons");
		this.defaultValue = defaultValue;
	}

	@Override
	protected EditableHotbarMenuBuilder<T> compute(ConfigurationSection section, String node) {
		if (section == null)
			return getDefault();
		
		Map<String, EditableIcon<T>> icons = new HashMap<>();

		String schema = this.SCHEMA.get(section);
		
		// schema keys map to hotbar slots; "~" marks a free slot
		Map<String, List<Integer>> schemaMap = new HashMap<>();
		List<Integer> schemaFreeIcons = Lists.newArrayList();
		// Only the first nine tokens count. For "a a ~ b", a maps to [0, 1], slot 2 is free and b
		// maps to [3].
		if (schema != null) {
			int i = 0;
			for (String key : schema.split(" ")) {
				if (key.equals("~")) {
					schemaFreeIcons.add(i);
				} else {
					if (!schemaMap.containsKey(key)) {
						schemaMap.put(key, new ArrayList<>());
					}
					schemaMap.get(key).add(i);
				}
				if (++i >= 9) {
					break;
				}
			}
		}

		// A schema that is absent or made only of "~" tokens leaves schemaMap empty, so the Slots
		// branch is used.
		if (!schemaMap.isEmpty()) {
			for (String key : this.ICON_NODES.get(section)) {
				IconProp<T> iconProp = new IconProp<>(this.plugin, this.file, node + ".Icons." + key);
				ConfigurationSectionProp configProp = new ConfigurationSectionProp(this.plugin, this.scope, node + ".Icons." + key);
				StringProp slotsProp = new StringProp(this.plugin, this.file, node + ".Icons." + key + ".Mapping");

				String strSlots = slotsProp.get(section);
				// An icon whose Mapping names no schema key is left out of the menu.
				if (!schemaMap.containsKey(strSlots)) {
					continue;
				}
				List<Integer> slots = schemaMap.get(strSlots);

				IconBuilder<T> iconBuilder = iconProp.get(section);
				iconProp.get(section);

				icons.put(key, new EditableIcon<T>(iconBuilder, slots, configProp.get(section)));
			}
		} else {

			for (String key : this.ICON_NODES.get(section)) {
				IconProp<T> iconProp = new IconProp<>(this.plugin, this.file, node + ".Icons." + key);
				ConfigurationSectionProp configProp = new ConfigurationSectionProp(this.plugin, this.scope, node + ".Icons." + key);
				StringProp slotsProp = new StringProp(this.plugin, this.file, node + ".Icons." + key + ".Slots");

				String strSlots = slotsProp.get(section);
				List<Integer> slots = new ArrayList<>();
				// Each comma-separated entry is parsed on its own. "1,2,x" gives slots [1, 2] and
				// prints a trace for "x"; an entry with a space, such as " 2", also fails
				// Integer.valueOf.
				for (String s : strSlots.split(",")) {
					try {
						int i = Integer.valueOf(s);
						slots.add(i);
					} catch (Exception | Error ex) {
						ex.printStackTrace();
					}
				}

				IconBuilder<T> iconBuilder = iconProp.get(section);
				iconProp.get(section);

				icons.put(key, new EditableIcon<T>(iconBuilder, slots, configProp.get(section)));
			}
		}
		// The free slots come only from "~" tokens, so they stay empty when there is no schema.
		return new EditableHotbarMenuBuilder<>(HotbarMenuBuilder.create(), icons, schemaFreeIcons);
	}

	@Override
	protected EditableHotbarMenuBuilder<T> getDefaultValue() {
		return null;
	}

	@Override
	public void set(String holder, EditableHotbarMenuBuilder<T> value) {
		if (config == null)
			return;
	}

	/**
	 * Returns null, which compute hands back when the section is null.
	 */
	private EditableHotbarMenuBuilder getDefault() {
		return null;
	}

}
