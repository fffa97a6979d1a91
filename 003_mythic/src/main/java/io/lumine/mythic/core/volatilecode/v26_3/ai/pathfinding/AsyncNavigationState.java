package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.Path;

/**
 * The searches in flight for one navigation, shared with the {@link AsyncPathFinder} that submits them.
 */
public final class AsyncNavigationState {

	/** Ring of the last four submitted searches; adding past that evicts the oldest. */
	private final PendingPath[] pending = new PendingPath[4];
	private int next;

	void add(final PendingPath job) {

		final PendingPath old = this.pending[this.next];

		if (old != null)
			// Mark the displaced search so the worker can skip it if nobody awaits it.
			old.evicted = true;

		this.pending[this.next] = job;
		// Masking with 3 wraps the index through 0 to 3 and holds only while the array length is
		// 4.
		this.next = (this.next + 1) & 3;
	}

	PendingPath find(final Path path) {

		if (path == null)
			return null;

		// Matching is by identity with the stub, since a stub only ever equals itself.
		for (final PendingPath job : this.pending)
			if (job != null && job.stub == path)
				return job;

		return null;
	}

	CompletableFuture<Path> future(final Path path) {

		final PendingPath job = this.find(path);

		// A path with no pending search is returned already completed, so callers can await any
		// path the same way.
		if (job == null)
			return CompletableFuture.completedFuture(path);
		else {
			// awaited searches still run after being evicted
			job.awaited = true;

			return job.future;
		}
	}

	void remove(final PendingPath job) {

		for (int i = 0; i < this.pending.length; i++)
			if (this.pending[i] == job)
				this.pending[i] = null;
	}
}
