package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Four-slot ring of in-flight pathfinds for one navigation; adding a fifth
 * overwrites the oldest slot.
 */
public final class AsyncNavigationState {

    private final PendingPath[] pending = new PendingPath[4];
    private int next;

    void add(PendingPath job) {
        // The overwritten job is flagged evicted so its search can be skipped
        // if nothing awaits it.
        PendingPath old = this.pending[this.next];
        if (old != null) old.evicted = true;
        this.pending[this.next] = job;
        // Wraps 0 to 3; this mask only works because the array length is 4.
        this.next = this.next + 1 & 3;
    }

    PendingPath find(PathEntity path) {
        if (path == null) return null;
        for (PendingPath job : this.pending) {
            // Matching is by identity with the placeholder path, not by equality.
            if (job != null && job.stub == path) return job;
        }
        return null;
    }

    /**
     * Future for {@code stub}: the pending job's future if one exists (marking
     * it awaited), otherwise a future already completed with {@code stub}.
     */
    CompletableFuture<PathEntity> future(PathEntity stub) {
        PendingPath job = this.find(stub);
        if (job == null) return CompletableFuture.completedFuture(stub);
        // An awaited job still runs even after it has been evicted from the ring.
        job.awaited = true;
        return job.future;
    }

    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++) {
            // Removing a job that is not in the ring does nothing.
            if (this.pending[i] == job) this.pending[i] = null;
        }
    }
}
