package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

/**
 * A {@link PathFinder} that runs {@link #findPath} off the server thread. It returns a stub path
 * right away, registers the pending job with its {@link AsyncNavigationState}, and lets a worker
 * pathfinder compute the real path. Falls back to the synchronous search when async pathfinding is
 * disabled, debug capture is on, or the task is rejected.
 */
public final class AsyncPathFinder extends PathFinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    private int maxVisitedNodes;
    private BooleanSupplier captureDebug = () -> false;

    AsyncPathFinder(AsyncNavigationState state, NodeEvaluator evaluator, int maxVisitedNodes, Workers.Kind kind) {
        super(evaluator, maxVisitedNodes);
        this.state = state;
        this.kind = kind;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public void setMaxVisitedNodes(int maxVisitedNodes) {
        super.setMaxVisitedNodes(maxVisitedNodes);
        // The value is kept so findPath can hand it to the worker.
        this.maxVisitedNodes = maxVisitedNodes; // kept so findPath can hand it to the worker
    }

    @Override
    public void setCaptureDebug(BooleanSupplier captureDebug) {
        super.setCaptureDebug(captureDebug);
        this.captureDebug = captureDebug; // kept so findPath can check it
    }

    @Override
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        if (!AsyncPathfinding.enabled() || this.captureDebug.getAsBoolean()) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.findPath(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // Region around the mob, reaching the path length plus 16 blocks in every direction
        int radius = (int) maxPathLength + 16;
        BlockPos from = mob.blockPosition();
        AsyncRegion asyncRegion = new AsyncRegion(mob.level(),
                from.offset(-radius, -radius, -radius),
                from.offset(radius, radius, radius));

        // Single-node stub at the mob's position, aimed at the first target
        Path stub = new Path(new ArrayList<>(List.of(new Node(from.getX(), from.getY(), from.getZ()))), targets.iterator().next(), false);
        PendingPath job = new PendingPath(stub);

        // Snapshot the evaluator flags and the node budget on the server thread so the worker
        // pathfinder can be set up the same way.
        NodeEvaluator source = this.nodeEvaluator;
        boolean passDoors = source.canPassDoors();
        boolean openDoors = source.canOpenDoors();
        boolean canFloat = source.canFloat();
        boolean overFences = source.canWalkOverFences();
        int maxVisitedNodes = this.maxVisitedNodes;

        Runnable task = () -> {
            try {
                // An evicted job that nobody awaits is not computed; its future still completes
                // with null.
                if (job.evicted && !job.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                PathFinder finder = Workers.get(this.kind);
                finder.setMaxVisitedNodes(maxVisitedNodes);
                NodeEvaluator evaluator = finder.nodeEvaluator;
                evaluator.setCanPassDoors(passDoors);
                evaluator.setCanOpenDoors(openDoors);
                evaluator.setCanFloat(canFloat);
                evaluator.setCanWalkOverFences(overFences);

                job.result = finder.findPath(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                AsyncPathfinding.FAILED.increment();
                // A finder that threw is dropped so later tasks get a new one.
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);

                job.future.completeExceptionally(t);
            } finally {
                job.done = true;
                // complete is ignored after completeExceptionally, so a failure stays exceptional.
                job.future.complete(job.result);
            }
        };

        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException ex) {
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.findPath(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // The job is registered only after a successful submit; a rejected submit returns a real
        // synchronous path instead.
        this.state.add(job);
        return stub;
    }
}
