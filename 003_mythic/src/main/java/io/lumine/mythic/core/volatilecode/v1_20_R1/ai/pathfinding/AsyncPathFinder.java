package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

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
 * Pathfinder that runs the search on the async worker pool against an {@link AsyncRegion} around the mob
 * and immediately returns a one-node placeholder path; the real result is stored in the paired
 * {@link PendingPath}.
 *
 * <p>The door/float/fence capabilities of the navigation's evaluator are copied before each search and
 * applied to the worker's evaluator. A failed search leaves {@code null} in {@link PendingPath#result}.
 */
public final class AsyncPathFinder extends Pathfinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    private final int maxVisitedNodes;

    AsyncPathFinder(AsyncNavigationState state, PathfinderAbstract evaluator, int maxVisitedNodes, Workers.Kind kind) {
        super(evaluator, maxVisitedNodes);
        this.state = state;
        this.kind = kind;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public PathEntity a(ChunkCache region, EntityInsentient mob, Set<BlockPosition> targets,
            float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        if (!AsyncPathfinding.enabled()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // The region copied for the worker extends 16 blocks past the longest path, e.g. length 32
        // gives a radius of 48.
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.di();
        AsyncRegion asyncRegion = new AsyncRegion(
                mob.dI(),
                from.b(-radius, -radius, -radius),
                from.b(radius, radius, radius));
        // Placeholder path returned until the search finishes
        PathEntity stub = new PathEntity(
                new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))),
                targets.iterator().next(), false);
        PendingPath job = new PendingPath(stub);
        PathfinderAbstract source = this.d;
        // Evaluator flags are read here on the calling thread, since the worker evaluator is
        // shared and reused.
        boolean passDoors = source.d();
        boolean openDoors = source.e();
        boolean canFloat = source.f();
        boolean overFences = source.g();
        int max = this.maxVisitedNodes;
        Runnable task = () -> {
            try {
                // An evicted job nobody awaits is skipped, but finally still marks it done and
                // completes its future with null.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment(); // Ring full and nobody listening
                    return;
                }
                Pathfinder finder = Workers.get(this.kind, max); // Settings are re-applied every search
                PathfinderAbstract evaluator = finder.d;
                evaluator.a(passDoors);
                evaluator.b(openDoors);
                evaluator.c(canFloat);
                evaluator.d(overFences);
                job.result = finder.a(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                // The worker's pathfinder is discarded after a failure so a broken instance is not
                // reused.
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);
                // After an exceptional completion, the complete call in finally does nothing.
                job.future.completeExceptionally(t);
                return;
            } finally {
                job.done = true; // Set after the result is stored
                job.future.complete(job.result);
            }
        };
        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException ex) {
            // Pool rejected the task: synchronous search for this request
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // The job is registered only after submission succeeds, so a rejected request leaves no
        // stub behind.
        this.state.add(job);
        return stub;
    }
}
