/*
 * Maps the ghast to its Bukkit entity type and reports a height of 4, with no options to
 * configure.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

/**
 * <b>Entity Type Info</b>
 *     - Types: GHAST
 *     - Parameters: NONE
 */
public class BukkitGhast extends BukkitEntityType {
	@Override
	public EntityType getBukkitType() {
		return EntityType.GHAST;
	}

	@Override
	public int getHeight() {
		return 4;
	}
}
