package io.lumine.mythic.bukkit.utils.interfaces;

/**
 * A function of three arguments.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R> {

	/**
	 * Applies the function to the three arguments in this order.
	 */
	R apply(A a, B b, C c);
}
