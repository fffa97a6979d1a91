/*
 * Maps the bogged mob type to Bukkit's bogged entity with a height of 2, with no options or spawn
 * logic of its own.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitBogged extends BukkitEntityType {


	@Override
	public EntityType getBukkitType() {
		return EntityType.BOGGED;
	}

	@Override
	public int getHeight() {
		return 2;
	}

}
