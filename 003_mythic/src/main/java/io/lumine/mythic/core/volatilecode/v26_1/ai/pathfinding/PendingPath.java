package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.Path;

/**
 * One in-flight off-thread path search.
 */
final class PendingPath {

    /**
     * Placeholder path handed out while the search runs.
     */
    final Path stub;

    /**
     * Completed for callers that asked for this search through getPathFuture.
     */
    final CompletableFuture<Path> future = new CompletableFuture<>();

    /**
     * Written by a worker and read on the server thread, hence volatile.
     */
    volatile Path result;

    /**
     * Set once result is written; readers check done before trusting result.
     */
    volatile boolean done;

    volatile boolean evicted;

    volatile boolean awaited;

    /**
     * Ticks the navigation has waited for this search.
     */
    int waited;

    PendingPath(Path stub) {
        this.stub = stub;
    }
}
