/*
 * Describes the thrown experience bottle type. It reports the Bukkit type and a height of 1, and
 * exposes an empty head string and a head item built from the experience bottle material.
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
 *     • Types: EXPERIENCE_BOTTLE
 *     • Parameters: NONE
 */
public class BukkitExperienceBottle extends BukkitEntityType {
	@Override
	public EntityType getBukkitType() {
		return EntityType.EXPERIENCE_BOTTLE;
	}

	@Override
	public int getHeight() {
		return 1;
	}

	@Getter private final String headString = "";
	@Getter private final ItemStack head = ItemFactory.of(Material.EXPERIENCE_BOTTLE).build();
}
