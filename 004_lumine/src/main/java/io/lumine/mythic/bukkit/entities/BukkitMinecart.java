/*
 * Plain minecart type that only reports its entity type and a height of 1.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitMinecart extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.MINECART;
	}

	@Override
	public int getHeight() {
		return 1;
	}

}
