/*
 * Holds up to four in-flight path requests for one navigation, matched by stub identity;
 * navigations look stubs up here, and getPathFuture gets its futures from here.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

public final class AsyncNavigationState {

    // Ring buffer of the last four requests; overwritten entries are marked evicted
    private final PendingPath[] pending = new PendingPath[4];
    private int next;

    void add(PendingPath job) {
        PendingPath old = this.pending[this.next];
        if (old != null) {
            old.evicted = true;
        }
        this.pending[this.next] = job;
        // & 3 wraps the index: after slot 3 it returns to 0, so a fifth add evicts the first.
        this.next = (this.next + 1) & 3;
    }

    PendingPath find(PathEntity path) {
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

    CompletableFuture<PathEntity> future(PathEntity path) {
        PendingPath job = find(path);
        if (job == null) {
            return CompletableFuture.completedFuture(path);
        }
        // Marking awaited keeps the worker from skipping this job even if it is later evicted.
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
