package io.lumine.mythic.core.skills.stats;

/**
 * Order of application, for example base 10, an additive of 5 and multipliers 0.5 and 1.0: (10 +
 * 5) multiplied by their sum, then by each compound multiplier in turn.
 */
public enum StatModifierType {
	/**
	 * Added to the base value before doing anything else
	 */
	ADDITIVE,
	/**
	 * Adds to the end result of all ADDITIVE_MULTIPLIER before applying COMPOUND_MULTIPLIER
	 */
	ADDITIVE_MULTIPLIER,
	/**
	 * Multiplies with the end result of ADDITIVE_MULTIPLIER
	 */
	COMPOUND_MULTIPLIER
}
