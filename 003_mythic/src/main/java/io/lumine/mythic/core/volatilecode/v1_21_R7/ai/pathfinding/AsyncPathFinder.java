package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.PathPoint;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;

/**
 * {@link Pathfinder} that runs its search on a worker thread. It returns a
 * one-node placeholder path at once, registers the pending search in the
 * navigation's {@link AsyncNavigationState}, and runs the real search with the
 * worker's own pathfinder of the same {@link Workers.Kind}, configured like
 * this one's evaluator.
 */
public final class AsyncPathFinder extends Pathfinder {
    private final AsyncNavigationState state;
    /** Which worker pathfinder kind runs this pathfinder's searches. */
    private final Workers.Kind kind;
    // Tracked here so the worker's pathfinder can be configured the same way
    private int maxVisitedNodes;
    private BooleanSupplier captureDebug = () -> false;

    AsyncPathFinder(AsyncNavigationState state, PathfinderAbstract evaluator, int maxVisitedNodes, Workers.Kind kind) {
        super(evaluator, maxVisitedNodes);
        this.state = state;
        this.kind = kind;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public void a(int i) {
        super.a(i);
        this.maxVisitedNodes = i;
    }

    @Override
    public void a(BooleanSupplier debugDrawing) {
        super.a(debugDrawing);
        this.captureDebug = debugDrawing;
    }

    @Override
    public PathEntity a(ChunkCache region, EntityInsentient mob, Set<BlockPosition> targets, float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        // Searches with debug capture stay on the main thread.
        if (!AsyncPathfinding.enabled() || this.captureDebug.getAsBoolean()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // Everything the task needs is captured up front.
        int radius = (int) maxPathLength + 16;
        BlockPosition from = mob.dK();
        AsyncRegion asyncRegion = new AsyncRegion(mob.ao(), from.b(-radius, -radius, -radius), from.b(radius, radius, radius));
        // The placeholder holds one node at the mob's block and aims at the first target in the
        // set. The list is mutable, presumably for later edits to the path. The set must not be
        // empty.
        PathEntity stub = new PathEntity(new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))),
                targets.iterator().next(), false);
        PendingPath job = new PendingPath(stub);
        // capture the search config of this pathfinder's evaluator
        PathfinderAbstract source = this.d;
        boolean passDoors = source.d();
        boolean openDoors = source.e();
        boolean canFloat = source.f();
        boolean overFences = source.g();
        int max = this.maxVisitedNodes;

        Runnable task = () -> {
            try {
                // Skip searches evicted from the ring that nothing awaits.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                Pathfinder finder = Workers.get(this.kind);
                finder.a(max);

                // Apply the captured search config onto the worker's evaluator.
                PathfinderAbstract evaluator = finder.d;
                evaluator.a(passDoors);
                evaluator.b(openDoors);
                evaluator.c(canFloat);
                evaluator.d(overFences);

                job.result = finder.a(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                // The worker pathfinder is discarded after a failure, so its leftover state is not
                // reused.
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);
                // Complete exceptionally so awaiting callers see the failure;
                // the complete() below then has no effect.
                job.future.completeExceptionally(t);
                return;
            } finally {
                job.done = true;
                // Settle the future once the search is over.
                job.future.complete(job.result);
            }
        };

        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException overloaded) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }
        // The job is registered only when the pool accepts it. A refused submit returns a real
        // path, so it never needs tracking.
        this.state.add(job);
        return stub;
    }
}
