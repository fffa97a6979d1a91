package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.PathPoint;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;

/**
 * Pathfinder that computes the path on a worker and returns a one-node stub right away; the
 * navigation swaps in the real result once the job has finished.
 */
public final class AsyncPathFinder extends Pathfinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    /** Visited-node budget for the worker-side pathfinder. */
    private final int maxVisitedNodes;

    AsyncPathFinder(AsyncNavigationState state, PathfinderAbstract evaluator, int maxVisitedNodes, Workers.Kind kind) {
        super(evaluator, maxVisitedNodes);
        this.state = state;
        this.kind = kind;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public PathEntity a(ChunkCache region, EntityInsentient mob, Set<BlockPosition> targets, float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        if (!AsyncPathfinding.enabled()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // The snapshot covers the path length plus 16 blocks in every direction, for example 32
        // gives a radius of 48.
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.dm();
        AsyncRegion asyncRegion = new AsyncRegion(mob.dM(),
                from.b(-radius, -radius, -radius),
                from.b(radius, radius, radius));

        // One-node placeholder path at the mob's position, kept by reference to identify the job.
        // The node list is a mutable ArrayList rather than the immutable List.of.
        PathEntity stub = new PathEntity(
                new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))),
                targets.iterator().next(),
                false);

        PendingPath job = new PendingPath(stub);

        // Evaluator flags are read on the calling thread, because the worker uses its own pooled
        // pathfinder.
        final net.minecraft.world.level.pathfinder.PathfinderAbstract evaluator = this.d;
        final boolean passDoors = evaluator.d();
        final boolean openDoors = evaluator.e();
        final boolean canFloat = evaluator.f();
        final boolean overFences = evaluator.g();
        final int max = this.maxVisitedNodes;

        final AsyncRegion snapshot = asyncRegion;
        Runnable task = () -> {
            try {
                // An evicted job nobody awaits is skipped; done is still set in finally.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                Pathfinder p = Workers.get(kind, max);
                PathfinderAbstract ev = p.d;
                ev.a(passDoors);
                ev.b(openDoors);
                ev.c(canFloat);
                ev.d(overFences);
                job.result = p.a(snapshot, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                // After a failure the pooled pathfinder is discarded so its state is not reused.
                Workers.drop(kind); // may hold corrupt transient state - never reuse it
                MythicLogger.handleMinorError(t);
                // Surface the failure to waiters too, not just the sync navigation.
                job.future.completeExceptionally(t);
                return;
            } finally {
                job.done = true;
                job.future.complete(job.result);
            }
        };

        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException ex) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            // A rejected task falls back to a synchronous path and registers no job.
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // The job is registered only after submission, and the stub is returned as the path.
        state.add(job);
        return stub;
    }
}
