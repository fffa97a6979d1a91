package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * The handoff state for one asynchronous path request, identified by its stub path.
 */
final class PendingPath {

    final PathEntity stub;
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();

    volatile PathEntity result;
    volatile boolean done;
    volatile boolean evicted;
    volatile boolean awaited;
    // ticks the navigation has waited for this request
    int waited;

    /**
     * The stub is the identity used to find this request; its result is set separately when done.
     */
    PendingPath(PathEntity stub) {
        this.stub = stub;
    }

}
