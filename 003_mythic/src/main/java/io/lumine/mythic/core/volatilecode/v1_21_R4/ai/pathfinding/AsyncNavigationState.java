package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * The pending searches of one navigation, looked up by their stub path.
 */
public final class AsyncNavigationState {

    // ring of the most recent searches; adding to a full slot marks its old search as evicted
    private final PendingPath[] pending = new PendingPath[4];
    /**
     * Index of the slot the next add writes; it wraps with & 3, which holds only while the ring
     * has four slots.
     */
    private int next;

    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        // The displaced search is flagged, not cancelled; its worker skips it unless something is
        // waiting on its future.
        if (old != null) old.evicted = true;
        this.pending[this.next] = job;
        this.next = (this.next + 1) & 3;
    }

    PendingPath find(PathEntity path) {
        if (path == null) return null;
        for (PendingPath job : this.pending) {
            // Stubs are matched by identity, since each search makes its own stub object.
            if (job != null && job.stub == path) return job;
        }
        return null;
    }

    CompletableFuture<PathEntity> future(PathEntity path) {
        PendingPath pending = find(path);
        if (pending == null) return CompletableFuture.completedFuture(path);
        // Marking the search as awaited keeps it from being skipped as stale after it is evicted.
        pending.awaited = true;
        return pending.future;
    }

    /** Removes every slot referencing the job. */
    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++) {
            if (this.pending[i] == job) this.pending[i] = null;
        }
    }
}
