/*
 * Maps warden mobs to Bukkit's WARDEN type with a height of 3 and no extra options.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitWarden extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.WARDEN;
	}

	@Override
	public int getHeight() {
		return 3;
	}

}
