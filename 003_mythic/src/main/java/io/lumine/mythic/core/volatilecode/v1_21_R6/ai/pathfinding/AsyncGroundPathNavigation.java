package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

public final class AsyncGroundPathNavigation extends Navigation implements AsyncNavigation {

	private AsyncNavigationState state;
	private final boolean meg;

	public AsyncGroundPathNavigation(EntityInsentient mob, World level, boolean meg) {
		super(mob, level);
		this.meg = meg;
	}

	@Override
	protected Pathfinder a(int maxSteps) {
		// The super call still runs so the node evaluator field o is set before it is handed to
		// the async finder.
		super.a(maxSteps); // vanilla builds its pathfinder here; we just swap in the async one
		this.state = new AsyncNavigationState();
		return new AsyncPathFinder(this.state, this.o, maxSteps, Workers.Kind.WALK);
	}

	@Override
	public void d() {
		PendingPath job = this.state.find(this.c);
		if (job != null) {
			// While pending, the navigation tick stops here, which also skips vanilla's follow and
			// stuck logic.
			if (!job.done) {
				// While the worker runs, only advance the tick counter; give up after
				// 40 ticks so a hung search can't stall the mob indefinitely.
				if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
					this.e++;
					return;
				}
				this.c = null;
				this.state.remove(job);
			} else {
				this.state.remove(job);
				// This re-enters a(path, speed) with the stored speed d, so MEG snapping also
				// applies here.
				this.a(job.result, this.d);
			}
		}
		super.d();
	}

	/**
	 * Follows the current path. Nothing happens while its search is still
	 * pending; with MEG support, advancing to the next node is decided by
	 * {@link MegSupport#shouldAdvance}.
	 */
	@Override
	protected void k() {
		if (this.state.find(this.c) != null)
			return;
		if (!this.meg) {
			super.k();
			return;
		}

		Vec3D mobPos = this.b();
		// The node-reach distance is half the mob's width for wide mobs; a width of 0.5 gives 0.75
		// - 0.25 = 0.5.
		this.l = this.a.dA() > 0.75F ? this.a.dA() / 2.0F : 0.75F - this.a.dA() / 2.0F;

		if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l),
				(from, to) -> this.a(from, to))) {
			this.c.a();
		}

		this.b(mobPos);
	}

	@Override
	public boolean a(PathEntity path, double speed) {
		PendingPath job = this.state.find(path);
		if (job != null) {
			if (!job.done) {
				// Still searching: keep the stub as the current path until the result arrives.
				this.c = path;
				this.d = speed;
				// Recording the tick and position keeps vanilla's stuck detection from firing
				// while the stub is in place.
				this.f = this.e;
				this.g = this.b();
				return true;
			}
			// Done: use the real path in place of the stub.
			path = job.result;
			this.state.remove(job);
		}

		// With MEG support, snap the new path to its closest node before committing.
		if (this.meg && path != null && MegSupport.overrideMoveTo())
			MegSupport.snapToClosestNode(path, this.c, this.a);

		return super.a(path, speed);
	}

	@Override
	public boolean b(BlockPosition pos) {
		// No stop-at-position check applies while the current path is a pending stub.
		return this.state.find(this.c) == null && super.b(pos);
	}

	@Override
	public CompletableFuture<PathEntity> getPathFuture(PathEntity placeholder) {
		return this.state.future(placeholder);
	}
}
