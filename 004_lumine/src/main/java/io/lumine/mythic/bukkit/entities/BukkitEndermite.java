/*
 * Maps the endermite to its Bukkit entity type and reports a height of 1, with no configurable
 * options.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

/**
 * <b>Entity Type Info</b>
 *     - Types: ENDERMITE
 *     - Parameters: NONE
 */
public class BukkitEndermite extends BukkitEntityType {
	@Override
	public EntityType getBukkitType() {
		return EntityType.ENDERMITE;
	}

	@Override
	public int getHeight() {
		return 1;
	}
}
