package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Pending path searches of one navigation, kept in a small ring and matched by
 * reference to the stub path handed out for each.
 */
public final class AsyncNavigationState {

	// Ring of the last four searches; the oldest slot is overwritten first and
	// its job marked evicted.
	private final PendingPath[] pending = new PendingPath[4];
	/**
	 * The next slot to write, always in 0 to 3.
	 */
	private int next;

	void add(PendingPath job) {
		PendingPath old = this.pending[this.next];
		if (old != null)
			old.evicted = true;
		this.pending[this.next] = job;
		// The mask works only because the ring length is 4; (3 + 1) & 3 wraps to 0.
		this.next = this.next + 1 & 3;
	}

	/** Match by reference: the stub handed to vanilla is what the caller carries around. */
	PendingPath find(PathEntity path) {
		if (path == null)
			return null;
		for (PendingPath job : this.pending) {
			if (job != null && job.stub == path)
				return job;
		}
		return null;
	}

	CompletableFuture<PathEntity> future(PathEntity placeholder) {
		PendingPath job = this.find(placeholder);
		// An unknown path is treated as already final and returned as is.
		if (job == null)
			return CompletableFuture.completedFuture(placeholder);
		// Mark the job as awaited so the worker won't skip it as stale.
		job.awaited = true;
		return job.future;
	}

	void remove(PendingPath job) {
		for (int i = 0; i < this.pending.length; i++) {
			if (this.pending[i] == job)
				this.pending[i] = null;
		}
	}
}
