package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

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
 * {@link Pathfinder} that runs the search on a worker against an {@link AsyncRegion} snapshot and
 * immediately returns a stub path; the real result is handed over through the
 * {@link AsyncNavigationState}. Falls back to the synchronous search when async pathfinding is
 * disabled or the task is rejected.
 */
public final class AsyncPathFinder extends Pathfinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    /**
     * Kept here so each worker finder can be set to the current limit before it searches.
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
        if (!AsyncPathfinding.enabled()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // snapshot of the blocks around the mob, taken on the calling thread for the worker to read
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.dv();
        AsyncRegion asyncRegion = new AsyncRegion(mob.dV(), from.b(-radius, -radius, -radius), from.b(radius, radius, radius));
        // stub path at the mob's position, returned until the real search finishes
        PendingPath job = new PendingPath(new PathEntity(new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))), targets.iterator().next(), false));
        // copy the evaluator flags so the worker's evaluator matches this one
        PathfinderAbstract source = this.d;
        boolean passDoors = source.d();
        boolean openDoors = source.e();
        boolean canFloat = source.f();
        boolean overFences = source.g();
        int max = this.maxVisitedNodes;
        Runnable task = () -> {
            try {
                // A search that was pushed out of the ring with nobody waiting on it is skipped;
                // done is still set in finally.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                // Each worker has its own finder per kind, so one finder is never used by two
                // threads at once.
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
                // a finder that threw is discarded and rebuilt on its next use
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);
                // The exceptional completion wins; the complete call in finally then has no
                // effect.
                job.future.completeExceptionally(t);
                return;
            } finally {
                job.done = true;
                // When the search was skipped, the future completes with a null result.
                job.future.complete(job.result);
            }
        };
        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException ex) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // The job is added to the ring only after a successful submit, so a rejected task leaves
        // no stub behind.
        this.state.add(job);
        return job.stub;
    }
}
