/*
 * An enum property fixed to Bukkit's Material type; parsing and defaults come from EnumProp, which
 * takes the enum class before the node.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.Material;

public class MaterialProp extends EnumProp<Material> {

	public MaterialProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, Material.class, node);
	}

	public MaterialProp(LuminePlugin plugin, Object scope, String node, Material defaultValue) {
		super(plugin, scope, Material.class, node, defaultValue);
	}
}
