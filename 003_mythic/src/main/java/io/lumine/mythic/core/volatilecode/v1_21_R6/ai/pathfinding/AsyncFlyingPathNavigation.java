/*
 * Flying navigation that sends searches to an AsyncPathFinder and holds a stub path until a worker
 * finishes. The tick, path setting, node following and position checks look up the current path by
 * reference in the shared AsyncNavigationState, then either wait on a pending stub or swap in its
 * result. With meg set, MegSupport handles snapping and node advancement.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

public final class AsyncFlyingPathNavigation extends NavigationFlying implements AsyncNavigation {

	private AsyncNavigationState state;
	private final boolean meg;

	public AsyncFlyingPathNavigation(EntityInsentient mob, World level, boolean meg) {
		super(mob, level);
		this.meg = meg;
	}

	@Override
	protected Pathfinder a(int maxSteps) {
		super.a(maxSteps);
		this.state = new AsyncNavigationState();
		return new AsyncPathFinder(this.state, this.o, maxSteps, Workers.Kind.FLY);
	}

	@Override
	public void d() {
		PendingPath job = this.state.find(this.c);
		if (job != null) {
			if (!job.done) {
				// While the worker runs, only advance the tick counter; give up after
				// 40 ticks so a hung search can't stall the mob indefinitely.
				if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
					this.e++;
					return;
				}
				// Timed out or async switched off: on the 41st waiting tick waited becomes 41, so
				// the stub and job are dropped and the inherited tick sees no path.
				this.c = null;
				this.state.remove(job);
			} else {
				this.state.remove(job);
				this.a(job.result, this.d);
			}
		}
		super.d();
	}

	@Override
	public boolean a(PathEntity path, double speed) {
		PendingPath job = this.state.find(path);
		if (job != null) {
			if (!job.done) {
				// Pending: the stub becomes the current path and true is returned, so callers
				// treat the move as started.
				this.c = path;
				this.d = speed;
				this.f = this.e;
				this.g = this.b();
				return true;
			}
			path = job.result;
			this.state.remove(job);
		}

		// With MEG support, snap the new path to its closest node before committing.
		if (this.meg && path != null && MegSupport.overrideMoveTo())
			MegSupport.snapToClosestNode(path, this.c, this.a);

		return super.a(path, speed);
	}

	@Override
	protected void k() {
		if (this.state.find(this.c) != null)
			return;
		if (!this.meg) {
			super.k();
			return;
		}
		Vec3D pos = this.b();
		// For example, dA() of 0.6 gives 0.75 - 0.3 = 0.45, and dA() of 1.0 gives 0.5.
		this.l = this.a.dA() > 0.75F ? this.a.dA() / 2.0F : 0.75F - this.a.dA() / 2.0F;
		if (MegSupport.shouldAdvance(this.c, this.a, pos, this.l, this.b(this.c.h().l),
			(point, mobPos) -> this.a(point, mobPos))) {
			this.c.a();
		}
		this.b(pos);
	}

	@Override
	public boolean b(BlockPosition pos) {
		return this.state.find(this.c) == null && super.b(pos);
	}

	@Override
	public CompletableFuture<PathEntity> getPathFuture(PathEntity placeholder) {
		// A placeholder that is not a pending stub comes back as an already completed future.
		return this.state.future(placeholder);
	}
}
