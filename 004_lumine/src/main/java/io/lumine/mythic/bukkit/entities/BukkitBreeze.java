/*
 * Maps the breeze mob type to Bukkit's breeze entity with a height of 2, with no options or spawn
 * logic of its own.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitBreeze extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.BREEZE;
	}

	@Override
	public int getHeight() {
		return 2;
	}
}
