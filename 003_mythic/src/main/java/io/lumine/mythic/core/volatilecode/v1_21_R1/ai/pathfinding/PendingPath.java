package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * A path computation in progress, keyed by its stub {@link PathEntity}.
 */
final class PendingPath {
    final PathEntity stub;
    final CompletableFuture<PathEntity> future = new CompletableFuture<>();
    volatile PathEntity result;
    /**
     * Volatile because worker threads set these and the server thread reads them.
     */
    volatile boolean done, evicted, awaited;
    /**
     * How many navigation ticks have waited for this job.
     */
    int waited;

    PendingPath(PathEntity stub) {
        this.stub = stub;
    }
}
