/*
 * Reads a string list at the node and turns each line into an ItemStack through ItemFactory, one
 * item per line in list order. A separate StringListProp on the same scope and node does the
 * reading.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class LineItemListProp extends PropertyType<List<ItemStack>> {

	/**
	 * Shares plugin, scope and node with this property, so it reads the same key.
	 */
	private StringListProp LIST;
	private List<ItemStack> defaultValue;

	public LineItemListProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
		this.LIST = new StringListProp(plugin, scope, node);
		// Without an explicit default, a one-element list holding a stone stack is used.
		defaultValue = Lists.newArrayList(new ItemStack(Material.STONE));
	}

	public LineItemListProp(LuminePlugin plugin, Object scope, String node, List<ItemStack> defaultValue) {
		super(plugin, scope, node);
		this.LIST = new StringListProp(plugin, scope, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected List<ItemStack> compute(ConfigurationSection section, String node) {
		// The default is returned only for a missing section; otherwise the result is a new list
		// built from whatever LIST returns.
		if (section == null) {
			return defaultValue;
		} else {
			List<ItemStack> items = Lists.newArrayList();
			for (String line : LIST.get(section)) {
				items.add(ItemFactory.of(line).build());
			}
			return items;
		}
	}

	@Override
	public void set(String holder, List<ItemStack> value) {
		if (config == null) {
			return;
		}
	}

	@Override
	public List<ItemStack> getDefaultValue() {
		return defaultValue;
	}
}
