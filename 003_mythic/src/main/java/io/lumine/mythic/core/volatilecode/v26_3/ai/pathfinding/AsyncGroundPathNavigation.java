package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * {@link GroundPathNavigation} whose searches run off the server thread.
 *
 * <p>{@link #createPathFinder} swaps in an {@link AsyncPathFinder}, which returns a stub path immediately;
 * {@link #moveTo} holds that stub and replaces it with the real result once the worker has finished.
 *
 * <p>While a search is in flight, {@link #tick}, {@link #followThePath} and {@link #shouldRecomputePath} leave
 * the stub alone; after 40 ticks of waiting the stub is dropped so a saturated worker cannot hang the mob's AI.
 *
 * <p>With {@code meg} set, waypoint following and move-to snapping go through {@link MegSupport}.
 */
public final class AsyncGroundPathNavigation extends GroundPathNavigation implements AsyncNavigation {

	private AsyncNavigationState state;
	private final boolean meg;

	public AsyncGroundPathNavigation(final Mob mob, final Level level, final boolean meg) {
		super(mob, level);
		this.meg = meg;
	}

	@Override
	protected PathFinder createPathFinder(final int maxVisitedNodes) {
		super.createPathFinder(maxVisitedNodes);
		this.state = new AsyncNavigationState();

		return new AsyncPathFinder(this.state, this.nodeEvaluator, maxVisitedNodes, Workers.Kind.WALK);
	}

	@Override
	public void tick() {
		final PendingPath job = this.state.find(this.path);

		if (job != null) {
			if (!job.done) {
				// 40 ticks of waiting is about two seconds at 20 ticks per second; after that the
				// stub is dropped so a saturated worker cannot stall the mob.
				if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
					this.path = null; // search took too long or async pathfinding was turned off
					this.state.remove(job);
				} else {
					this.tick++; // keep the tick counter running while the search is in flight

					return;
				}
			} else {
				this.state.remove(job);
				// Re-entering moveTo with the finished path applies the result and any meg
				// snapping before the normal tick runs.
				this.moveTo(job.result, this.speedModifier);
			}
		}
		super.tick();
	}

	@Override
	public boolean moveTo(Path path, final double speed) {
		final PendingPath job = this.state.find(path);

		if (job != null) {
			if (!job.done) {
				// Returning true keeps callers treating the move as started; the stuck check is
				// reset so waiting is not counted as being stuck.
				this.path = path; // hold the stub until the search finishes
				this.speedModifier = speed;
				this.lastStuckCheck = this.tick;
				this.lastStuckCheckPos = getTempMobPos();

				return true;
			} else {
				path = job.result;
				this.state.remove(job);
			}
		}

		if (this.meg && path != null && MegSupport.overrideMoveTo())
			MegSupport.snapToClosestNode(path, this.path, this.mob);

		return super.moveTo(path, speed);
	}

	@Override
	protected void followThePath() {
		// The stub holds only the mob's start node, so following it would advance or stop the path
		// for no reason.
		if (this.state.find(this.path) != null)
			return;

		if (!this.meg) {
			super.followThePath();

			return;
		}

		final Vec3 pos = this.getTempMobPos();
		// Width 0.6 gives 0.75 - 0.3 = 0.45; width 1.0 gives 0.5.
		this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;

		if (MegSupport.shouldAdvance(this.path, this.mob, pos, this.maxDistanceToWaypoint, this.canCutCorner(this.path.getNextNode().type), (s, e) -> this.canMoveDirectly(s, e)))
			this.path.advance();

		this.doStuckDetection(pos);
	}

	@Override
	public boolean shouldRecomputePath(final BlockPos target) {
		// don't discard an in-flight search just because the target drifted
		return this.state.find(this.path) == null && super.shouldRecomputePath(target);
	}

	@Override
	public CompletableFuture<Path> getPathFuture(final Path path) {
		return this.state.future(path);
	}
}
