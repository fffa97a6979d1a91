package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Per-navigation async-path state, shared between a navigation and its
 * {@link AsyncPathFinder}. Pending jobs are identified by the placeholder
 * PathEntity returned from the path finder.
 */
public final class AsyncNavigationState {

    /**
     * The most recent pending jobs, in a ring of 4 slots. Lookups match by
     * placeholder identity.
     */
    private final PendingPath[] pending = new PendingPath[4];
    private int next;

    void add(PendingPath job) {
        // Overwrite the oldest slot and mark its job evicted, so its task can be skipped if nobody awaits it.
        PendingPath old = this.pending[this.next];
        if (old != null) old.evicted = true;
        this.pending[this.next] = job;
        // The mask wraps the index around the 4 slots (3 -> 0); it only works because the ring
        // length is a power of two.
        this.next = (this.next + 1) & 3;
    }

    PendingPath find(PathEntity path) {
        if (path == null) return null;
        for (PendingPath job : this.pending) {
            if (job != null && job.stub == path) return job;
        }
        return null;
    }

    CompletableFuture<PathEntity> future(PathEntity path) {
        PendingPath job = this.find(path);
        // A path that is not a placeholder is already final, so it is returned as a completed
        // future.
        if (job == null) return CompletableFuture.completedFuture(path);
        job.awaited = true; // an awaited job is still computed after eviction
        return job.future;
    }

    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++) {
            // Every slot holding this job is cleared; a job that is not in the ring is ignored.
            if (this.pending[i] == job) this.pending[i] = null;
        }
    }
}
