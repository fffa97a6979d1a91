/*
 * Records one search: the stub path handed out at once, its future, and the worker's result and
 * flags. The volatile fields cross threads; waited is a plain tick counter.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/** One in-flight path search. */
final class PendingPath {

    final PathEntity stub;
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();

    volatile PathEntity result;
    volatile boolean done;
    volatile boolean evicted;

    volatile boolean awaited;
    int waited;

    PendingPath(PathEntity stub) {
        this.stub = stub;
    }
}
