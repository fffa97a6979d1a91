package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/** One in-flight async path search. */
final class PendingPath {
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();
    volatile PathEntity result;
    volatile boolean done;
    volatile boolean evicted;
    volatile boolean awaited;
    final PathEntity stub;
    /**
     * This field is only touched on the thread that ticks the mob, so it is not volatile.
     */
    int waited;    // ticks waited while pending; the mob falls back to a sync solve past 40

    PendingPath(PathEntity stub) {
        this.stub = stub;
    }
}
