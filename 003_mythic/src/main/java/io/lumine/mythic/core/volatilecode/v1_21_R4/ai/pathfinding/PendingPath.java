package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Tracks one async search. The volatile fields are written by a pathfinding thread and read by the
 * tick thread.
 */
final class PendingPath {

    /* The placeholder path that stands for this search until its result is ready. */
    final PathEntity stub;
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();
    volatile PathEntity result;
    volatile boolean done;
    volatile boolean evicted;
    volatile boolean awaited;

    /**
     * Ticks the navigation has waited for the result.
     */
    int waited;

    PendingPath(PathEntity stub) {
        this.stub = stub;
    }
}
