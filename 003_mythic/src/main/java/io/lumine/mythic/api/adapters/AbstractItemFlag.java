/*
 * Lists item tooltip-hiding flags and looks one up by its exact constant name.
 */
package io.lumine.mythic.api.adapters;

public enum AbstractItemFlag {

	HIDE_ENCHANTS,
	HIDE_ATTRIBUTES,
	HIDE_UNBREAKABLE,
	HIDE_DESTROYS,
	HIDE_PLACED_ON,
	HIDE_ADDITIONAL_TOOLTIP,
	HIDE_DYE,
	HIDE_ARMOR_TRIM,
	HIDE_STORED_ENCHANTS,
	HIDE_POTION_EFFECTS,
	
	;
	
	public static AbstractItemFlag of(String name) {
		try {
			// Matching is case-sensitive, so "hide_dye" returns null; a null name throws
			// NullPointerException, which this catch does not handle.
			return AbstractItemFlag.valueOf(name);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
