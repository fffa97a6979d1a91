package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * One navigation's pending async path jobs, kept in a ring of four slots.
 * Adding a job to an occupied slot marks the job it replaces as evicted.
 */
public final class AsyncNavigationState {

    /**
     * At most four jobs are tracked; the fifth add overwrites the oldest slot.
     */
    private final PendingPath[] pending = new PendingPath[4];
    private int next;

    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        if (old != null)
            old.evicted = true;
        this.pending[this.next] = job;
        // & 3 wraps the index over 0 to 3, which works only because the length is 4.
        this.next = (this.next + 1) & 3;
    }

    /** Identity lookup: the slot holds exactly the stub object handed out. */
    PendingPath find(PathEntity path) {
        if (path == null)
            return null;
        for (PendingPath job : this.pending)
            if (job != null && job.stub == path)
                return job;
        return null;
    }

    /** Marks the job as awaited (no skip-if-stale), or an immediate future for live paths. */
    CompletableFuture<PathEntity> future(PathEntity path) {
        PendingPath job = find(path);
        if (job == null)
            return CompletableFuture.completedFuture(path);
        job.awaited = true;
        return job.future;
    }

    /**
     * Every slot holding this job is cleared. A job that was already overwritten is left alone.
     */
    void remove(PendingPath job) {
        for (int i = 0; i < this.pending.length; i++)
            if (this.pending[i] == job)
                this.pending[i] = null;
    }
}
