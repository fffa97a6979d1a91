/*
 * Maps the giant to its Bukkit entity type with a height of 12. It supplies a zombie-head item and
 * an empty head string as its head.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * <b>Entity Type Info</b>
 *     - Types: GIANT
 *     - Parameters: NONE
 */
public class BukkitGiant extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.GIANT;
	}

	@Override
	public int getHeight() {
		// Twelve, the tallest height among these entity types.
		return 12;
	}

	@Getter private final String headString = "";
	@Getter private final ItemStack head = ItemFactory.of(Material.ZOMBIE_HEAD).build();
}
