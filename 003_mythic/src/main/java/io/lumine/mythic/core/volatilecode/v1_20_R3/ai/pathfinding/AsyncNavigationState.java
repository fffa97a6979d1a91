package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Pending async path jobs of a navigation, looked up by the stub path each job returned.
 */
public final class AsyncNavigationState {

    /** Cap on ticks a navigation waits for an async path before giving up and clearing it. */
    static final int MAX_WAIT_TICKS = 40;

    /**
     * Ring of the last few submitted jobs, keyed by their stub {@link PathEntity}. Adding a job
     * evicts the oldest slot.
     */
    private final PendingPath[] pending = new PendingPath[4];
    /**
     * Next slot to overwrite; wraps through 0..3.
     */
    private int next;

    /** Registers a job, evicting the oldest slot. */
    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        if (old != null)
            old.evicted = true; // lets the worker skip it unless someone awaits it
        this.pending[this.next] = job;
        // The mask & 3 works only because the ring size is 4.
        this.next = (this.next + 1) & 3;
    }

    /** The job whose stub is {@code path}, if any, else {@code null}. */
    PendingPath find(PathEntity path) {
        if (path == null)
            return null;
        for (PendingPath job : this.pending)
            if (job != null && job.stub == path)
                return job;
        return null;
    }

    /** The job's future registered for {@code path}, or an already-completed future if none. */
    CompletableFuture<PathEntity> future(PathEntity path) {
        PendingPath job = find(path);
        if (job == null)
            return CompletableFuture.completedFuture(path);
        // Marking it awaited keeps the worker from skipping it after eviction.
        job.awaited = true;
        return job.future;
    }

    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++)
            if (this.pending[i] == job)
                this.pending[i] = null;
    }
}
