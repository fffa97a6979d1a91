package io.lumine.mythic.bukkit.entities.properties;

import org.bukkit.entity.Entity;

/**
 * A group of options read from a mob's config and applied to the spawned entity.
 */
public interface EntityPropertySet {

	/**
	 * Returns the entity, unchanged when the options do not apply to it.
	 */
	Entity applyProperties(Entity entity);

}
