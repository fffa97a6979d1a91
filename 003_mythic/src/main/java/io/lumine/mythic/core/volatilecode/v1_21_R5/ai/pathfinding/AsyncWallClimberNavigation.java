/*
 * Wall-climbing navigation whose path searches run through an AsyncPathFinder while path following
 * stays on the tick thread. A pending search is tracked by its stub path in the
 * AsyncNavigationState shared with the finder. a(path, speed) adopts a stub, d() waits for it and
 * then swaps in the result, and k() and b(pos) hold the path in place meanwhile. The meg flag
 * turns on ModelEngine node snapping and waypoint rules.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

public final class AsyncWallClimberNavigation extends NavigationSpider implements AsyncNavigation {

	private AsyncNavigationState state;
	private final boolean meg;

	public AsyncWallClimberNavigation(EntityInsentient mob, World level, boolean meg) {
		super(mob, level);
		this.meg = meg;
	}

	@Override
	protected Pathfinder a(int maxVisitedNodes) {
		super.a(maxVisitedNodes);
		// The state is created next to the finder and handed to it, so both see the same pending
		// jobs.
		this.state = new AsyncNavigationState();
		return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
	}

	@Override
	public void d() {
		PendingPath job = this.state.find(this.c);
		if (job != null) {
			if (!job.done) {
				// Keep waiting for the worker, up to 40 ticks
				if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
					this.e++;
					return;
				}
				this.c = null;
				this.state.remove(job);
			} else {
				// The job is removed first, so the following a call does not find it and takes the
				// result as a new path.
				this.state.remove(job);
				this.a(job.result, this.d);
			}
		}

        super.d();
	}

	@Override
	public boolean a(PathEntity newPath, double speedModifier) {
		PendingPath job = this.state.find(newPath);
		if (job != null) {
			if (!job.done) {
				// Adopt the stub: movement pauses until the worker replaces it
				this.c = newPath;
				this.d = speedModifier;
				this.f = this.e;
				this.g = b();
				return true;
			}
			// A finished job's result replaces the stub the caller passed in.
			newPath = job.result;
			this.state.remove(job);
		}
		// ModelEngine wrappers start a new path from its node closest to the mob.
		if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
			MegSupport.snapToClosestNode(newPath, this.c, this.a);
		}
		return super.a(newPath, speedModifier);
	}

	@Override
	protected void k() {
		// While the current path is still a pending stub, no waypoint is advanced.
		if (this.state.find(this.c) != null) {
			return;
		}
		if (!this.meg) {
			super.k();
			return;
		}
		Vec3D mobPos = b();
		// Waypoint tolerance from ds: 0.6 gives 0.75 - 0.3 = 0.45, and 1.0 gives 0.5.
		this.l = this.a.ds() > 0.75F ? this.a.ds() / 2.0F : 0.75F - this.a.ds() / 2.0F;
		if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, b(this.c.h().l), (start, end) -> a(start, end))) {
			this.c.a();
		}
		b(mobPos);
	}

	@Override
	public boolean b(BlockPosition pos) {
		// Do not drop a worker's path underneath it
		return this.state.find(this.c) == null && super.b(pos);
	}

	@Override
	public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
		// Looks up the future for a stub path in the shared state.
		return this.state.future(path);
	}

}
