package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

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
 * {@link Pathfinder} that runs the path search on a worker thread.
 * <p>
 * {@code findPath} builds an {@link AsyncRegion} around the mob, submits the
 * search with the evaluator's settings, and immediately returns a placeholder
 * PathEntity. The navigation looks the placeholder up through
 * {@link AsyncNavigationState#find} each tick and swaps in the real path when
 * the worker is done. On failure the job's future is completed exceptionally.
 * If async pathfinding is disabled or the task is rejected, the search runs
 * synchronously.
 */
public final class AsyncPathFinder extends Pathfinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    private int maxVisitedNodes;

    AsyncPathFinder(AsyncNavigationState state, PathfinderAbstract evaluator, int maxVisitedNodes, Workers.Kind kind) {
        super(evaluator, maxVisitedNodes);
        this.state = state;
        this.kind = kind;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public void a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public PathEntity a(
        ChunkCache region,
        EntityInsentient mob,
        Set<BlockPosition> targets,
        float maxPathLength,
        int reachRange,
        float maxVisitedNodesMultiplier
    ) {
        if (!AsyncPathfinding.enabled()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // Region around the mob for the worker to search in.
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.dx();
        AsyncRegion asyncRegion = new AsyncRegion(mob.ai(), from.b(-radius, -radius, -radius), from.b(radius, radius, radius));

        // Placeholder path holding only the start point, returned until the real path is ready.
        PathEntity stub = new PathEntity(
            new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))),
            targets.iterator().next(),
            false
        );

        PendingPath job = new PendingPath(stub);

        // Copy the evaluator settings for the worker's pathfinder.
        PathfinderAbstract source = this.d;
        // The settings are read on the main thread, because the worker configures a separate
        // pathfinder from Workers and not this evaluator.
        boolean passDoors = source.d();
        boolean openDoors = source.e();
        boolean canFloat = source.f();
        boolean overFences = source.g();
        int max = this.maxVisitedNodes;

        Runnable task = () -> {
            try {
                // A job that was pushed out of its ring and never awaited has no one to use its
                // result, so the search is skipped. The finally block still completes it with a
                // null result.
                if (job.evicted && !job.awaited) { // evicted from its navigation's ring and never awaited
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                Pathfinder finder = Workers.get(this.kind);
                finder.a(max);
                PathfinderAbstract evaluator = finder.d;
                evaluator.a(passDoors);
                evaluator.b(openDoors);
                evaluator.c(canFloat);
                evaluator.d(overFences);
                job.result = finder.a(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                // The worker's pathfinder is discarded after a failure, so it is not reused in an
                // unknown state.
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);
                job.future.completeExceptionally(t);
                return;
            } finally {
                // Always mark the job done and complete its future.
                job.done = true;
                // After an exceptional completion this complete() has no effect, because a future
                // completes only once.
                job.future.complete(job.result);
            }
        };

        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException e) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // The job is registered only after a successful submit; a rejected task falls back to the
        // synchronous search and returns a real path.
        this.state.add(job);
        return stub;
    }
}
