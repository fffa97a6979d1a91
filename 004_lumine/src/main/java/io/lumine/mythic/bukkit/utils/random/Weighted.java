package io.lumine.mythic.bukkit.utils.random;

/**
 * Something with a weight for weighted random choice.
 */
public interface Weighted {

	/**
	 * Only meaningful relative to the weights of the other candidates.
	 */
	double getWeight();
}
