/*
 * Describes the marker entity type, with zero height and a structure-void item as its head.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

@Getter
public class BukkitMarker extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.MARKER;
	}

	@Override
	public int getHeight() {
		// Zero height.
		return 0;
	}

	private final String headString = "";
	/**
	 * Built once for each instance at construction.
	 */
	@Getter
	private final ItemStack head = ItemFactory.of(Material.STRUCTURE_VOID).build();

}
