/*
 * Maps the guardian to its Bukkit entity type and reports a height of 1, without configurable
 * options.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

/**
 * <b>Entity Type Info</b>
 *     - Types: GUARDIAN
 *     - Parameters: NONE
 */
public class BukkitGuardian extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.GUARDIAN;
	}

	@Override
	public int getHeight() {
		return 1;
	}
}
