/*
 * AsyncPathFinder adds each submitted job. Navigators look a job up by the identity of its stub
 * path and remove it once the job is swapped in or dropped. Overwriting a slot marks the previous
 * job evicted, so its worker can skip it.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.Path;

/** Ring buffer of a navigator's last four pending paths, looked up by their stub. */
public final class AsyncNavigationState {

    private final PendingPath[] pending = new PendingPath[4];
    private int next;

    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        if (old != null) {
            old.evicted = true;
        }
        this.pending[this.next] = job;
        // Masking with 3 wraps the index over the four slots, so next=3 becomes 0.
        this.next = (this.next + 1) & 3;
    }

    PendingPath find(Path path) {
        if (path == null) {
            return null;
        }
        for (PendingPath job : this.pending) {
            if (job != null && job.stub == path) {
                return job;
            }
        }
        return null;
    }

    CompletableFuture<Path> future(Path path) {
        PendingPath job = find(path);
        if (job == null) {
            // A path with no pending job is already final and is returned as an already completed
            // future.
            return CompletableFuture.completedFuture(path);
        }
        // Awaited jobs are still computed even after eviction.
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
