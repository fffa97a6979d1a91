package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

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
 * Swaps the synchronous search body for an off-thread hand-off, returning the
 * stub {@link PathEntity} it created.
 */
public final class AsyncPathFinder extends Pathfinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    /**
     * This field is kept separately so that worker finders can be given the same node budget.
     */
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
    public PathEntity a(ChunkCache region, EntityInsentient mob, Set<BlockPosition> targets,
            float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        // When async is disabled, the search runs in full on the calling thread, and no stub is
        // produced.
        if (!AsyncPathfinding.enabled()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // The worker searches its own region around the mob; the stub path holds
        // only the mob's block until the real path is ready.
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.dv();

        AsyncRegion asyncRegion = new AsyncRegion(mob.dV(),
                from.b(-radius, -radius, -radius),
                from.b(radius, radius, radius));
        PathEntity stub = new PathEntity(new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))),
                targets.iterator().next(), false);
        PendingPath job = new PendingPath(stub);

        // Evaluator flags are read here and copied onto the worker's own finder.
        PathfinderAbstract source = this.d;
        boolean passDoors = source.d();
        boolean openDoors = source.e();
        boolean canFloat = source.f();
        boolean overFences = source.g();
        int max = this.maxVisitedNodes;

        Runnable task = () -> {
            try {
                // A job that has been evicted and has no awaiting caller is dropped, but the
                // finally block still marks it done and completes its future with null.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                // A finder is taken from the per-kind pool, so the flags and budget must be
                // applied to it on every run.
                Pathfinder finder = Workers.get(this.kind);
                finder.a(max); // same node budget as this finder
                PathfinderAbstract evaluator = finder.d;
                evaluator.a(passDoors);
                evaluator.b(openDoors);
                evaluator.c(canFloat);
                evaluator.d(overFences);
                job.result = finder.a(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                Workers.drop(this.kind); // a failed finder may be left in a bad state
                MythicLogger.handleMinorError(t);
                // Awaiting callers see the failure rather than a null path.
                job.future.completeExceptionally(t);
                return;
            } finally {
                job.done = true;
                job.future.complete(job.result); // the real path, or null when none was found
            }
        };

        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException ex) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // The job is registered only after a successful submit, so a rejected job never appears as
        // pending.
        this.state.add(job);
        return stub; // placeholder until the worker finishes
    }
}
