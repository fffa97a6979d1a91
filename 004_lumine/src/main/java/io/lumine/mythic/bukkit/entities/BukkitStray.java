/*
 * Describes the stray entity type, giving only its Bukkit type and a height of 2.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitStray extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.STRAY;
	}

	@Override
	public int getHeight() {
		return 2;
	}

}
