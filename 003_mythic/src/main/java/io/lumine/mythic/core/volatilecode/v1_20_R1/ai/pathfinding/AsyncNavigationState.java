package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Per-navigation async pathfinding bookkeeping: a small ring of pending jobs, looked up by their
 * placeholder path, plus the future registration.
 */
public final class AsyncNavigationState {

    /**
     * Must stay a power of two: the wrap in add masks with SIZE - 1.
     */
    private static final int SIZE = 4;

    private final PendingPath[] pending = new PendingPath[SIZE];
    private int next;

    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        if (old != null) {
            // Eviction only flags the job; a worker that has not started yet skips it unless a
            // future was requested.
            old.evicted = true; // Ring full: the overwritten job is skipped unless awaited
        }
        this.pending[this.next] = job;
        // Wraps 0,1,2,3,0 without a modulo.
        this.next = (this.next + 1) & (SIZE - 1);
    }

    PendingPath find(PathEntity path) {
        if (path == null) {
            return null;
        }
        for (PendingPath job : this.pending) {
            // Lookup is by identity on the placeholder path, never by equality.
            if (job != null && job.stub == path) {
                return job;
            }
        }
        return null;
    }

    CompletableFuture<PathEntity> future(PathEntity path) {
        PendingPath job = find(path);
        if (job == null) {
            return CompletableFuture.completedFuture(path);
        }
        // Once awaited, the job is searched even if evicted, so the returned future always
        // completes.
        job.awaited = true;
        return job.future;
    }

    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++) {
            if (this.pending[i] == job) {
                this.pending[i] = null;
            }
        }
    }
}
