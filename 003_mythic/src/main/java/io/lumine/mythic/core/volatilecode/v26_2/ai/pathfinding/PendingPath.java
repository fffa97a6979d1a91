package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.Path;

/**
 * An async solve in flight. {@link #stub} is handed out in place of the real path until the result arrives.
 */
final class PendingPath {

    /**
     * Placeholder path handed to callers while the solve runs.
     */
    final Path stub;
    /**
     * Completes with the finished path.
     */
    final CompletableFuture<Path> future = new CompletableFuture<>();
    /**
     * The finished path.
     */
    volatile Path result;
    /**
     * Set once the solve has finished.
     */
    volatile boolean done;
    /**
     * Written and read from several threads, so they are volatile like done and result.
     */
    volatile boolean evicted;
    volatile boolean awaited;
    /**
     * Ticks the navigation has waited on this solve.
     */
    int waited;

    PendingPath(Path stub) {
        this.stub = stub;
    }
}
