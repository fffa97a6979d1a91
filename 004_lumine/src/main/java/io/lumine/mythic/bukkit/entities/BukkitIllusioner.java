/*
 * Configures illusioners for spawning by handing all of their raider settings to a RaiderProperty,
 * which is built from the config and then applied to each spawned entity.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.RaiderProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

@Getter
public class BukkitIllusioner extends BukkitEntityType {

	private RaiderProperty raiderProperty;

	@Override
	public EntityType getBukkitType() {
		return EntityType.ILLUSIONER;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		this.raiderProperty = new RaiderProperty(mc);
	}

	@Override
	public Entity applyOptions(Entity entity) {
		// Relies on instantiate having run first, since raiderProperty is only assigned there.
		raiderProperty.applyProperties(entity);
		return entity;
	}

}
