/*
 * Runs a water-bound mob's path searches on the async pool, parking its current path on a stub
 * Path until the search in the shared AsyncNavigationState finishes. tick waits on the stub or
 * gives up on it, and moveTo turns finished stubs into their results. Movement and recompute
 * checks pause while a stub is current.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Water-bound navigation that runs its pathfind off the main thread.
 */
public final class AsyncWaterBoundPathNavigation extends WaterBoundPathNavigation implements AsyncNavigation {

	private AsyncNavigationState state;
	private final boolean meg;

	public AsyncWaterBoundPathNavigation(final Mob mob, final Level level, final boolean meg) {
		super(mob, level);
		this.meg = meg;
	}

	@Override
	protected PathFinder createPathFinder(final int maxVisitedNodes) {
		super.createPathFinder(maxVisitedNodes);
		this.state = new AsyncNavigationState();
		// Dolphins get their own worker kind, SWIM_BREACHING; every other mob uses SWIM.
		final Workers.Kind kind = this.mob.is(EntityTypes.DOLPHIN) ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
		return new AsyncPathFinder(this.state, this.nodeEvaluator, maxVisitedNodes, kind);
	}

	@Override
	public void tick() {
		final PendingPath job = this.state.find(this.path);
		if (job != null) {
			if (!job.done) {
				// Example: waited goes 1, 2, … 40 while the search is still running; on the 41st
				// pending tick it exceeds 40, the stub is dropped and super.tick runs with no
				// path.
				if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
					this.path = null; // give up, recompute a new path next tick
					this.state.remove(job);
				} else {
					tick++;         // keep waiting for the pending search
					return;
				}
			} else {
				this.state.remove(job);
				// The job is removed first, so moveTo does not treat this result as a pending
				// entry and passes it on to super.moveTo.
				moveTo(job.result, this.speedModifier);
			}
		}
		super.tick();
	}

	@Override
	public boolean moveTo(Path newPath, double speedModifier) {
		final PendingPath job = this.state.find(newPath);
		if (job != null) {
			if (!job.done) {
				this.path = newPath;
				this.speedModifier = speedModifier;
				this.lastStuckCheck = this.tick;
				this.lastStuckCheckPos = getTempMobPos();
				return true;
			}
			newPath = job.result;
			this.state.remove(job);
		}
		if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
			MegSupport.snapToClosestNode(newPath, this.path, this.mob);
		}
		return super.moveTo(newPath, speedModifier);
	}

	@Override
	protected void followThePath() {
		if (this.state.find(this.path) != null) return; // stop moving while awaiting path
		if (!this.meg) {
			super.followThePath();
			return;
		}
		final Vec3 mobPos = getTempMobPos();
		// Waypoint tolerance comes from the bounding box width: width 0.6 gives 0.75 - 0.3 = 0.45,
		// and width 1.4 gives 0.7.
		this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
		if (MegSupport.shouldAdvance(this.path, this.mob, mobPos, this.maxDistanceToWaypoint, canCutCorner(this.path.getNextNode().type), this::canMoveDirectly)) {
			this.path.advance();
		}
		doStuckDetection(mobPos);
	}

	@Override
	public boolean shouldRecomputePath(final BlockPos pos) {
		// No recompute for a block change while the current path is still a pending stub.
		return this.state.find(this.path) == null && super.shouldRecomputePath(pos);
	}

	@Override
	public CompletableFuture<Path> getPathFuture(final Path path) {
		return this.state.future(path);
	}
}
