package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * One path being computed off-thread: the stand-in path, the future of the result, and its state.
 */
final class PendingPath {

    final PathEntity stub;
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();
    /**
     * Written by a worker; volatile so the main thread sees it once done is true.
     */
    volatile PathEntity result;
    volatile boolean done;
    volatile boolean evicted;
    volatile boolean awaited;
    /**
     * Ticks spent waiting; touched only on the main thread, hence not volatile.
     */
    int waited;

    PendingPath(PathEntity stub) {
        this.stub = stub;
    }
}
