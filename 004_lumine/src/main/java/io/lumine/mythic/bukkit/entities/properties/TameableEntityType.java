package io.lumine.mythic.bukkit.entities.properties;

/**
 * An entity type whose mobs can be tamed; the property holds the tame options and the items that
 * tame it.
 */
public interface TameableEntityType {

	/**
	 * Gives the tame options and taming items for this type.
	 */
	TameableProperty getTameableProperty();

}
