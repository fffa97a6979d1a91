/*
 * Maps turtle mobs to Bukkit's TURTLE type with a height of 1. Its only configuration is an
 * AgeableProperty that instantiate registers with the base class, which then handles that
 * property.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import org.bukkit.entity.EntityType;

@SuppressWarnings("deprecation")
public class BukkitTurtle extends BukkitEntityType {

	@Override
	public EntityType getBukkitType() {
		return EntityType.TURTLE;
	}

	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		registerProperty(new AgeableProperty(mc));
	}

}
