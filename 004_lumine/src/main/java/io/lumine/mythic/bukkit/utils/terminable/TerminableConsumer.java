package io.lumine.mythic.bukkit.utils.terminable;

/**
 * Accepts terminables and closes them when it is closed itself.
 */
@FunctionalInterface
public interface TerminableConsumer {

	/**
	 * Binds the terminable to this consumer and returns it.
	 */
	<T extends AutoCloseable> T bind(T terminable);
}
