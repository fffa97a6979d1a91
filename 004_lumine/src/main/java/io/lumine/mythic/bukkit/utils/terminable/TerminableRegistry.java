package io.lumine.mythic.bukkit.utils.terminable;

import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

/**
 * A set of terminables that close together. Closing it closes every bound terminable, the most
 * recently bound first, and empties it; binding again afterwards makes it active again.
 */
public class TerminableRegistry implements CompositeTerminable, Consumer<Terminable> {

	private final Deque<AutoCloseable> closeables = new ConcurrentLinkedDeque<>();
	private volatile boolean closed = false;

	protected TerminableRegistry() {
	}

	public static TerminableRegistry create() {
		return new TerminableRegistry();
	}

	@Override
	public <T extends AutoCloseable> T bind(T terminable) {
		// Null is refused at once, so close never meets a null entry.
		if (terminable == null) throw new NullPointerException("terminable");
		// push puts the entry at the head and poll takes from the head, so the most recently bound
		// entry closes first.
		this.closeables.push(terminable);
		// Binding after a close makes the registry active again.
		this.closed = false;
		return terminable;
	}

	@Override
	public void accept(Terminable terminable) {
		bind(terminable);
	}

	/**
	 * Closes every bound terminable. All are closed even when some fail; the failures are then
	 * thrown together.
	 */
	@Override
	public void close() throws Exception {
		List<Exception> failures = new ArrayList<>();
		AutoCloseable closeable;
		// The queue is polled until it is empty instead of being iterated. Terminables bound while
		// closing, even by a closing terminable, are closed as well.
		while ((closeable = this.closeables.poll()) != null) {
			try {
				closeable.close();
			} catch (Exception ex) {
				failures.add(ex);
			}
		}
		this.closed = true;

		if (!failures.isEmpty()) {
			// Each failure is kept as a suppressed exception; two failures give "2 terminable(s)
			// failed to close".
			Exception ex = new Exception(failures.size() + " terminable(s) failed to close");
			failures.forEach(ex::addSuppressed);
			throw ex;
		}
	}

	/**
	 * Whether the registry has been closed, with nothing bound since.
	 */
	public boolean hasTerminated() {
		return this.closed;
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}
}
