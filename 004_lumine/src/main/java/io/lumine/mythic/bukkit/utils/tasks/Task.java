package io.lumine.mythic.bukkit.utils.tasks;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;

/**
 * A repeating task. Closing it stops it.
 */
public interface Task extends Terminable {

	/**
	 * How many times the task has run so far.
	 */
	int getTimesRan();

	/**
	 * Stops the task; it does not run again.
	 *
	 * @return true if this call stopped it, false if it was stopped already
	 */
	boolean stop();

	/**
	 * Whether the task has been stopped.
	 */
	boolean hasTerminated();

	@Override
	default boolean isClosed() {
		// Closed means terminated.
		return hasTerminated();
	}

	@Override
	default void close() {
		// The result of stop is dropped, so closing a task that has already stopped does nothing.
		stop();
	}
}
