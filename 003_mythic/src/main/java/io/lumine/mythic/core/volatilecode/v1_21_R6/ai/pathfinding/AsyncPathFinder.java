package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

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

public final class AsyncPathFinder extends Pathfinder {

	private final AsyncNavigationState state;
	private final Workers.Kind kind;
	private int maxVisitedNodes;
	private BooleanSupplier captureDebug = () -> false;

	AsyncPathFinder(AsyncNavigationState state, PathfinderAbstract processor, int maxVisitedNodes, Workers.Kind kind) {
		super(processor, maxVisitedNodes);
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
	public void a(BooleanSupplier captureDebug) {
		super.a(captureDebug);
		this.captureDebug = captureDebug;
	}

	@Override
	public PathEntity a(ChunkCache region, EntityInsentient mob, Set<BlockPosition> targets, float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
		// Searches run on a worker over an AsyncRegion; with async pathfinding off or
		// debug capture requested, search synchronously.
		if (!AsyncPathfinding.enabled() || this.captureDebug.getAsBoolean()) {
			AsyncPathfinding.SYNC_FALLBACK.increment();
			return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
		}

		// The region is padded 16 blocks past the path length; for a length of 32 the radius is
		// 48, a 97-block cube around the mob.
		int radius = (int) maxPathLength + 16;
		BlockPosition from = mob.dF();
		AsyncRegion asyncRegion = new AsyncRegion(
			mob.an(),
			from.b(-radius, -radius, -radius),
			from.b(radius, radius, radius));

		// The stub path stands in for the result until the worker finishes.
		PathEntity stub = new PathEntity(new ArrayList<>(List.of(new PathPoint(from.u(), from.v(), from.w()))), targets.iterator().next(), false);
		PendingPath job = new PendingPath(stub);
		// Snapshot the evaluator flags so the worker's evaluator gets the same settings.
		PathfinderAbstract source = this.d;
		boolean passDoors = source.d();
		boolean openDoors = source.e();
		boolean canFloat = source.f();
		boolean overFences = source.g();
		// The node limit is copied so a later a(int) call cannot change a search that is already
		// queued.
		int max = this.maxVisitedNodes;

		Runnable task = () -> {
			try {
				if (job.evicted && !job.awaited) {
					// Evicted from the ring before it ran and nobody awaits the result.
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
				// A finder that threw is dropped from the pool so its state is not reused.
				Workers.drop(this.kind);
				MythicLogger.handleMinorError(t);
				// Fail the future so watchers don't hang.
				job.future.completeExceptionally(t);
				return;
			} finally {
				// Always mark the job done and complete the future, with a null result
				// when no search ran.
				job.done = true;
				job.future.complete(job.result);
			}
		};

		try {
			AsyncPathfinding.submit(task);
			AsyncPathfinding.SUBMITTED.increment();
		} catch (RejectedExecutionException ex) {
			// Submit refused: search synchronously instead.
			AsyncPathfinding.SYNC_FALLBACK.increment();
			return super.a(region, mob, targets, maxPathLength, reachRange, maxVisitedNodesMultiplier);
		}
		// The job is added only after the submit succeeds, so a refused task never occupies a ring
		// slot; a task may still finish before this line runs.
		this.state.add(job);
		return stub;
	}
}
