package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * One worker computation and its hand-over to the main thread.
 */
final class PendingPath {
    /** The stub this job fulfils; compared against the path being moved to. */
    final PathEntity stub;
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();
    /** The computed path; valid once {@link #done} is set. */
    volatile PathEntity result;
    /** Set once the worker has finished. */
    volatile boolean done;
    /**
     * Read and written by worker and main threads, hence volatile.
     */
    volatile boolean evicted;
    volatile boolean awaited;
    /** Ticks the main thread has spent waiting for the hand-over; main-thread-only. */
    int waited;

    PendingPath(PathEntity stub) {
        this.stub = stub;
    }
}
