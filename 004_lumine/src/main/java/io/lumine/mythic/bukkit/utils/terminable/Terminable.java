package io.lumine.mythic.bukkit.utils.terminable;

/**
 * Something that can be closed, such as a task, an event subscription or a module. Terminables
 * are usually bound to a {@link TerminableConsumer} so that they close together with it.
 */
@FunctionalInterface
public interface Terminable extends AutoCloseable {

	@Override
	void close() throws Exception;

	/**
	 * Whether this terminable has been closed. Terminables that do not track it report false.
	 */
	default boolean isClosed() {
		// False for terminables that do not track it, even after close.
		return false;
	}

	/**
	 * Closes this terminable, printing any exception instead of throwing it.
	 */
	default void closeAndReportException() {
		try {
			close();
		} catch (Exception ex) {
			// A failure is only printed; the caller goes on as if closing had worked.
			ex.printStackTrace();
		}
	}

	/**
	 * Closes this terminable, printing any exception instead of throwing it.
	 */
	default void terminate() {
		// The same as closeAndReportException.
		closeAndReportException();
	}

	/**
	 * Binds this terminable to the consumer, so it closes when the consumer does.
	 */
	default void bindWith(TerminableConsumer consumer) {
		// From here on, the consumer closes this terminable.
		consumer.bind(this);
	}
}
