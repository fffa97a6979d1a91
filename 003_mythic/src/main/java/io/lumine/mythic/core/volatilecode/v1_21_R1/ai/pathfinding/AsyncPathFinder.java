/*
 * A request with async enabled gets back, at once, a one-node stub path registered in the
 * navigation's AsyncNavigationState. Meanwhile a worker runs a pooled Pathfinder from Workers over
 * an AsyncRegion and stores the outcome in the PendingPath. If async is off or the executor
 * rejects the task, the inherited synchronous search answers instead.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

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
 * Schedules the vanilla {@link Pathfinder} calculation on an async thread and
 * completes the pending request's future when the calculation has finished.
 */
public final class AsyncPathFinder extends Pathfinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    private final int maxVisitedNodes;

    AsyncPathFinder(AsyncNavigationState state, PathfinderAbstract evaluator, int maxVisitedNodes,
            Workers.Kind kind) {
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

        // radius is maxPathLength truncated plus 16: 32.5 gives 48, and from.b(-48, -48, -48) and
        // from.b(48, 48, 48) become the region's corners.
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.do_();
        AsyncRegion asyncRegion = new AsyncRegion(mob.dO(),
                from.b(-radius, -radius, -radius),
                from.b(radius, radius, radius));

        // The stub is the identity later matched by find; an empty targets set makes
        // iterator().next() throw NoSuchElementException before any job exists.
        PathEntity stub = new PathEntity(new ArrayList<>(
                List.of(new PathPoint(from.u(), from.v(), from.w()))),
                targets.iterator().next(), false);

        PendingPath job = new PendingPath(stub);

        // The four flags are read from this mob's evaluator on the calling thread and copied onto
        // the pooled worker evaluator, so it searches with this mob's settings.
        PathfinderAbstract source = this.d;
        boolean passDoors = source.d();
        boolean openDoors = source.e();
        boolean canFloat = source.f();
        boolean overFences = source.g();
        int max = this.maxVisitedNodes;

        Runnable task = () -> {
            try {
                // A job pushed out of the four-slot buffer with no future requested is skipped;
                // finally still sets done and completes the future with whatever result holds.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                Pathfinder finder = Workers.get(this.kind, max);
                PathfinderAbstract evaluator = finder.d;
                evaluator.a(passDoors);
                evaluator.b(openDoors);
                evaluator.c(canFloat);
                evaluator.d(overFences);
                job.result = finder.a(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);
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
        } catch (java.util.concurrent.RejectedExecutionException ex) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // Registered only after a successful submit; the caller receives the stub, which the
        // navigation holds until c() sees the job done.
        this.state.add(job);
        return stub;
    }
}
