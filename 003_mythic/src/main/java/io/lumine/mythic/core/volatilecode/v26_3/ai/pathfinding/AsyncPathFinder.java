package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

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
 * A {@link PathFinder} whose {@code findPath} doesn't block the caller: it runs the real search on the shared
 * {@link AsyncPathfinding} worker and returns a stub path immediately (see {@link PendingPath}).
 *
 * <p>One instance per ground/flying navigation (see {@link AsyncNavigation}); {@code maxVisitedNodes} and the
 * four runtime flags of {@link #nodeEvaluator} ({@code canPassDoors}, {@code canOpenDoors}, {@code canFloat},
 * {@code canWalkOverFences}) are captured at submit time and applied to the worker's own
 * {@code PathFinder}/{@code NodeEvaluator} pair just before the search.
 */
public final class AsyncPathFinder extends PathFinder {

	private final AsyncNavigationState state;
	private final Workers.Kind kind;
	private int maxVisitedNodes;
	private BooleanSupplier captureDebug = () -> false;

	AsyncPathFinder(final AsyncNavigationState state, final NodeEvaluator nodeEvaluator, final int maxVisitedNodes, final Workers.Kind kind) {

		super(nodeEvaluator, maxVisitedNodes);
		this.state = state;
		this.kind = kind;
		this.maxVisitedNodes = maxVisitedNodes;
	}

	@Override
	public void setMaxVisitedNodes(final int maxVisitedNodes) {

		super.setMaxVisitedNodes(maxVisitedNodes);
		this.maxVisitedNodes = maxVisitedNodes;
	}

	@Override
	public void setCaptureDebug(final BooleanSupplier captureDebug) {

		super.setCaptureDebug(captureDebug);
		this.captureDebug = captureDebug;
	}

	@Override
	public Path findPath(final PathNavigationRegion worldIn, final Mob mob, final Set<BlockPos> targetPositions, final float maxDistance, final int accuracy, final float searchDepthMultiplier) {

		// Searches that capture debug data run synchronously, keeping that capture on the calling
		// thread.
		if (!AsyncPathfinding.enabled() || this.captureDebug.getAsBoolean()) {
			AsyncPathfinding.SYNC_FALLBACK.increment();

			return super.findPath(worldIn, mob, targetPositions, maxDistance, accuracy, searchDepthMultiplier);
		} else {
			// The region is all the worker may read.
			final int radius = (int) maxDistance + 16;
			final BlockPos from = mob.blockPosition();
			final AsyncRegion region = new AsyncRegion(mob.level(), from.offset(-radius, -radius, -radius), from.offset(radius, radius, radius));
			// The stub's only node is the mob's own block, and its target is the first of the
			// target positions.
			final Path stub = new Path(new ArrayList<>(List.of(new Node(from.getX(), from.getY(), from.getZ()))), targetPositions.iterator().next(), false);
			final PendingPath job = new PendingPath(stub);

			// Snapshot the NodeEvaluator flags this PathFinder would have used for the current mob.
			final NodeEvaluator source = this.nodeEvaluator;
			final boolean passDoors = source.canPassDoors();
			final boolean openDoors = source.canOpenDoors();
			final boolean canFloat = source.canFloat();
			final boolean overFences = source.canWalkOverFences();
			final int max = this.maxVisitedNodes;
			final Runnable task = () -> {
				try {
					// The search is skipped only when it is evicted and no one awaits its future.
					if (job.evicted && !job.awaited) {
						// Superseded by the mob's next search before a worker reached it.
						AsyncPathfinding.SKIPPED_STALE.increment();

						return;
					}

					// Each worker uses its own PathFinder of the given kind, so only plain values
					// captured above cross threads, and the flags are set on every task.
					final PathFinder finder = Workers.get(this.kind);
					finder.setMaxVisitedNodes(max);
					final NodeEvaluator evaluator = finder.nodeEvaluator;
					evaluator.setCanPassDoors(passDoors);
					evaluator.setCanOpenDoors(openDoors);
					evaluator.setCanFloat(canFloat);
					evaluator.setCanWalkOverFences(overFences);
					job.result = finder.findPath(region, mob, targetPositions, maxDistance, accuracy, searchDepthMultiplier);
					AsyncPathfinding.COMPLETED.increment();
				} catch (Throwable t) {
					AsyncPathfinding.FAILED.increment();
					// A finder that threw is discarded so its state is not reused for the next
					// search.
					Workers.drop(this.kind);
					MythicLogger.handleMinorError(t);
					job.future.completeExceptionally(t);
				} finally {
					job.done = true;
					// The future completes with null on failure; complete has no effect once
					// completeExceptionally has run.
					job.future.complete(job.result);
				}
			};

			try {
				AsyncPathfinding.submit(task);
				AsyncPathfinding.SUBMITTED.increment();
			} catch (RejectedExecutionException ex) {
				AsyncPathfinding.SYNC_FALLBACK.increment();

				return super.findPath(worldIn, mob, targetPositions, maxDistance, accuracy, searchDepthMultiplier);
			}
			// Added only after a successful submit, so a rejected task never leaves a stub that
			// navigation would wait on.
			this.state.add(job);

			return stub;
		}
	}
}
