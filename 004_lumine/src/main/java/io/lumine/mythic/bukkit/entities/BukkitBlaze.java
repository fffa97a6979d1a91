/*
 * Maps the blaze mob type to Bukkit's blaze entity with a height of 2, with no options or spawn
 * logic of its own.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitBlaze extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.BLAZE;
	}

	@Override
	public int getHeight() {
		return 2;
	}
}
