package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link PathfinderGoalAvoidTarget} for the avoid-entity AI: scans nearby
 * entities asynchronously, with the filter prepared synchronously on the tick,
 * then flees from the nearest valid one.
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

	/** A job older than this many ticks is treated as lost, so a stuck mob can never stall for good. */
	private static final int MAX_AGE = 40;

	private final Supplier<Predicate<EntityLiving>> prepare;
	private final PathfinderTargetCondition narrow;
	private AsyncEntityScan.Job job;

	/**
	 * The constructor's filter calls prepare on every test, but the async path calls it only once
	 * per scan.
	 */
	public AsyncAvoidEntityGoal(EntityCreature mob, float maxDist, double walkSpeed, double sprintSpeed, Supplier<Predicate<EntityLiving>> prepare) {
		super(mob, EntityLiving.class, maxDist, walkSpeed, sprintSpeed, entity -> prepare.get().test(entity));
		this.prepare = prepare;
		this.narrow = PathfinderTargetCondition.a().a(maxDist);
		// This runs once per goal instance, so every new goal picks up the current config.
		AsyncPathfinding.configureFromConfig();
	}

	@Override
	public boolean b() {
		// Anything the off-thread path can't reason about falls back to vanilla's
		// synchronous entity scan, which is slower but always correct.
		if (!AsyncEntityScan.available()) {
			this.job = null;
			return super.b();
		}
		if (this.job == null)
			return scan();
		if (!this.job.done) {
			// Stale: the scan didn't finish in time; stop waiting on it.
			if (this.a.at - this.job.tick > MAX_AGE)
				this.job = null;
			return false;
		}

		AsyncEntityScan.Job result = this.job;
		this.job = null;
		// A result that is too old or from another level is thrown away, and a fresh scan is
		// started instead of acting on it.
		if (this.a.at - result.tick > MAX_AGE || this.a.an() != result.level)
			return scan();
		// The origin passed is the mob's position, so ties and distances are measured from where
		// the mob stands now, not from where it was when the scan was submitted.
		this.b = AsyncEntityScan.nearest(result, this.a.de().c(this.c, 3.0D, this.c),
			this.narrow, this.a, this.a.dK(), this.a.dM(), this.a.dQ());
		if (this.b == null)
			return scan();
		Vec3D flee = DefaultRandomPos.a(this.a, 16, 7, this.b.dD());
		if (flee == null)
			return false;
		// Flee only if the spot is farther from the threat than the mob is now, matching the
		// vanilla check.
		if (this.b.h(flee.g, flee.h, flee.i) < this.b.g(this.a))
			return false;
		this.d = this.e.a(flee.g, flee.h, flee.i, 0);
		return this.d != null;
	}

	/**
	 * The filter is fetched here on the tick, so only the returned predicate runs on the worker.
	 */
	private boolean scan() {
		Predicate<EntityLiving> filter = this.prepare.get();
		// The async test re-applies the class check and both predicates, because the worker sees
		// every living entity in the padded box.
		this.job = AsyncEntityScan.submit(
			this.a, this.a.de().c(this.c, 3.0D, this.c),
			entity -> this.f.isInstance(entity) && filter.test(entity) && this.g.test(entity));
		// If the scan was refused, run vanilla's synchronous scan now.
		return this.job == null && super.b();
	}

	@Override
	public void e() {
		super.e();
		this.job = null;
	}
}
