/*
 * Hands every evoker option to a raider property. instantiate builds the property from the mob
 * config, and applyOptions passes each spawned entity through it. instantiate must run first, or
 * raiderProperty is still null.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.RaiderProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * <b>Entity Type Info</b>
 *     - Types: EVOKER
 */
public class BukkitEvoker extends BukkitEntityType {
	@Getter private RaiderProperty raiderProperty;

	@Override
	public EntityType getBukkitType() {
		return EntityType.EVOKER;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		raiderProperty = new RaiderProperty(mc);
	}

	@Override
	public Entity applyOptions(Entity entity) {
		// Returns whatever entity the raider property hands back.
		return raiderProperty.applyProperties(entity);
	}
}
