/*
 * Moves a navigator's path search onto a worker pool. findPath builds a separate region around the
 * mob and a one-node stub path, copies the evaluator flags, submits the search, registers the
 * PendingPath in the shared AsyncNavigationState and returns the stub. The navigator later finds
 * the job by that stub and swaps in the result. When async is off, debug capture is requested or
 * the pool rejects the task, it searches synchronously instead.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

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

public final class AsyncPathFinder extends PathFinder {

    private final AsyncNavigationState state;
    private final Workers.Kind kind;
    /**
     * Mirrored by setMaxVisitedNodes so the task can pass the same limit to the worker's finder.
     */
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
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Override
    public void setCaptureDebug(BooleanSupplier captureDebug) {
        super.setCaptureDebug(captureDebug);
        this.captureDebug = captureDebug;
    }

    @Override
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        if (!AsyncPathfinding.enabled() || this.captureDebug.getAsBoolean()) {
            // Async disabled or debug capture requested: search synchronously
            AsyncPathfinding.SYNC_FALLBACK.increment();
            return super.findPath(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // Search on a worker over a separate region; a stub path is returned until the result arrives

        // Region around the mob, padded 16 blocks beyond the path length
        int radius = ((int)maxPathLength) + 16;

        BlockPos from = mob.blockPosition();
        // Example: a maxPathLength of 32.7 truncates to 32, giving a radius of 48, so the corners
        // lie 48 blocks from the mob on each axis.
        AsyncRegion asyncRegion = new AsyncRegion(mob.level(), from.offset(-radius, -radius, -radius), from.offset(radius, radius, radius));

        // Placeholder path at the mob's position, pointing at the first target
        Path stub = new Path(new ArrayList<>(List.of(new Node(from.getX(), from.getY(), from.getZ()))), targets.iterator().next(), false);
        // The stub's identity is the key that navigators use to find this job.
        PendingPath pendingPath = new PendingPath(stub);

        // Snapshot evaluator settings on the server thread
        NodeEvaluator source = nodeEvaluator;
        // Read here on the server thread because the worker uses a different finder and evaluator,
        // which must take on this navigator's settings.
        final boolean passDoors = source.canPassDoors();
        final boolean openDoors = source.canOpenDoors();
        final boolean canFloat = source.canFloat();
        final boolean overFences = source.canWalkOverFences();
        final int max = this.maxVisitedNodes;

        Runnable task = () -> {
            try {
                // Skip jobs that were replaced and that nobody awaits
                if (pendingPath.evicted && !pendingPath.awaited) {
                    AsyncPathfinding.SKIPPED_STALE.increment();
                    return;
                }
                // The worker's finder is given this navigator's node limit and evaluator flags
                // before each search.
                PathFinder finder = Workers.get(this.kind);
                finder.setMaxVisitedNodes(max);
                NodeEvaluator evaluator = finder.nodeEvaluator;
                evaluator.setCanPassDoors(passDoors);
                evaluator.setCanOpenDoors(openDoors);
                evaluator.setCanFloat(canFloat);
                evaluator.setCanWalkOverFences(overFences);
                pendingPath.result = finder.findPath(asyncRegion, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
                AsyncPathfinding.COMPLETED.increment();
            } catch (Throwable t) {
                // Discard this worker's path finder after a failure
                AsyncPathfinding.FAILED.increment();
                // The finder for this kind is dropped after a failure so the next task does not
                // reuse it.
                Workers.drop(this.kind);
                MythicLogger.handleMinorError(t);
                pendingPath.future.completeExceptionally(t);
            } finally {
                // Always reached so the owner never waits forever
                pendingPath.done = true;
                // After completeExceptionally this call has no effect; a skipped stale job
                // completes with a null result.
                pendingPath.future.complete(pendingPath.result);
            }
        };

        try {
            AsyncPathfinding.submit(task);
            AsyncPathfinding.SUBMITTED.increment();
        } catch (RejectedExecutionException ex) {
            // Task rejected: search synchronously instead of throwing into vanilla
            AsyncPathfinding.SYNC_FALLBACK.increment();
            // The synchronous search uses the caller's own region, not the copied one.
            return super.findPath(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
        }

        // The job is registered only after a successful submit, so a rejected task leaves no stub
        // in the buffer.
        this.state.add(pendingPath);
        return stub;
    }
}
