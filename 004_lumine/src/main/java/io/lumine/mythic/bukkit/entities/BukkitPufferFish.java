/*
 * Describes the pufferfish entity type with a height of 1 and a pufferfish bucket item as its
 * head; it reads no config options of its own.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class BukkitPufferFish extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.PUFFERFISH;
	}

	@Override
	public int getHeight() {
		return 1;
	}

	@Getter
	private final String headString = "";

	@Getter
	private final ItemStack head = ItemFactory.of(Material.PUFFERFISH_BUCKET).build();

}
