package io.lumine.mythic.core.volatilecode.v1_20_R1;

/**
 * This is a helper class for NMS field names
 * In order to make handling obfuscation easier, try to include a comment explaining what the field is
 */
public class VolatileFields {

	// Mob Entity & Goal Selectors
	public static final String MOB_NAVIGATION = "bN";
	/**
	 * Values must match the field names of the matching server mapping; a wrong name breaks the
	 * reflective lookups that use it.
	 */
	public static final String MOB_GOALSELECTOR = "bO";
	public static final String MOB_TARGETSELECTOR = "bP";
	public static final String GOALSELECTOR_LOCKEDFLAGS = "c";
	public static final String GOALSELECTOR_AVAILABLEGOALS = "d";

	// Movement & Hitbox
	public static final String ENTITY_DIMENSIONS = "bh";
	public static final String ENTITY_EYE_HEIGHT = "bi";
	/**
	 * Holds the attribute map's attribute collection, unlike the entity fields above.
	 */
	public static final String ATTRIBUTEMAP_ATTRIBUTES = "b";

}
