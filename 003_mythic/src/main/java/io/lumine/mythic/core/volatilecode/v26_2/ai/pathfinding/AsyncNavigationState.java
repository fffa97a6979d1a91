package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.Path;

/**
 * Tracks the pending async paths of one navigation in a small ring of four slots; adding to a full
 * slot marks the job it replaces as evicted.
 */
public final class AsyncNavigationState {

    /**
     * The slot count must stay a power of two for the mask in add.
     */
    private final PendingPath[] pending = new PendingPath[4];
    private int next;

    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        // An evicted job is skipped by its worker unless someone awaits its future.
        if (old != null) old.evicted = true;
        this.pending[this.next] = job;
        // Example: with next at 3, (3 + 1) & 3 gives 0, so the index wraps around.
        this.next = (this.next + 1) & (this.pending.length - 1);
    }

    PendingPath find(Path path) {
        if (path == null) return null;
        for (PendingPath job : this.pending) {
            // Matching is by identity on the stub instance.
            if (job != null && job.stub == path) return job;
        }
        return null;
    }

    /**
     * The future to wait on for the given path. If the path is not pending, an already completed
     * future holding the path itself is returned.
     */
    CompletableFuture<Path> future(Path path) {
        PendingPath job = find(path);
        if (job == null) return CompletableFuture.completedFuture(path);
        // Marking the job as awaited makes its worker compute it even if it is evicted later.
        job.awaited = true;
        return job.future;
    }

    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++) {
            if (this.pending[i] == job) this.pending[i] = null;
        }
    }
}
