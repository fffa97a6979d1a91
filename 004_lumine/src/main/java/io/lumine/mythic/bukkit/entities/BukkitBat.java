/*
 * Maps the bat mob type to Bukkit's bat entity with a height of 1, with no options or spawn logic
 * of its own.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitBat extends BukkitEntityType {


	@Override
	public EntityType getBukkitType() {
		return EntityType.BAT;
	}

	@Override
	public int getHeight() {
		return 1;
	}


}
