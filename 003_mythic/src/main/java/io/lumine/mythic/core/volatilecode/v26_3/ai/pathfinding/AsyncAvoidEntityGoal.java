/*
 * Makes a mob flee from the nearest qualifying living entity. When AsyncEntityScan is available
 * the entity search runs off the server thread; otherwise the vanilla synchronous search runs.
 * canUse steps the job field through three states: it submits a scan when there is none, waits
 * while one runs, and once it is done picks the nearest live candidate, chooses a flee point and
 * builds a path. stop clears the job so the next canUse starts fresh.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * {@code AvoidEntityGoal}'s target scan handed to {@link AsyncEntityScan}; the flee position itself is still
 * picked synchronously with {@code DefaultRandomPos.getPosAway}.
 */
public final class AsyncAvoidEntityGoal extends AvoidEntityGoal<LivingEntity> {

	/**
	 * Age limit in mob ticks for a job, running or finished. A job submitted at tickCount 100 is
	 * discarded once tickCount reaches 141.
	 */
	private static final int MAX_AGE = 40;

	/**
	 * Asked for a predicate once per scan, so the worker's filter is fixed at submit time; the
	 * vanilla path asks again for each entity it tests.
	 */
	private final Supplier<Predicate<LivingEntity>> prepare;
	/**
	 * Combat targeting limited to maxDist, re-run on the main thread for each scanned candidate.
	 */
	private final TargetingConditions narrow;
	private AsyncEntityScan.Job job;

	public AsyncAvoidEntityGoal(PathfinderMob mob, float maxDist, double walkSpeedModifier, double sprintSpeedModifier, Supplier<Predicate<LivingEntity>> prepare) {

		super(mob, LivingEntity.class, maxDist, walkSpeedModifier, sprintSpeedModifier, entity -> prepare.get().test(entity));
		this.prepare = prepare;
		this.narrow = TargetingConditions.forCombat().range(maxDist);
		AsyncPathfinding.configureFromConfig();
	}

	@Override
	public boolean canUse() {

		if (!AsyncEntityScan.available()) {
			this.job = null;

			return super.canUse();
		} else if (this.job == null)
			return this.scan();
		else if (!this.job.done) {
			// A running job past MAX_AGE is abandoned, and the next canUse submits a fresh scan.
			if (this.mob.tickCount - this.job.tick > MAX_AGE)
				this.job = null;

			return false;
		} else {
			final AsyncEntityScan.Job finished = this.job;
			this.job = null;

			// Results that are too old or from another level are ignored and a new scan goes out
			// instead.
			if (this.mob.tickCount - finished.tick > MAX_AGE || this.mob.level() != finished.level)
				return this.scan();

			// Same box as the scan; nearest keeps only candidates still inside it, in the job's
			// level and passing narrow.
			this.toAvoid = AsyncEntityScan.nearest(finished, this.mob.getBoundingBox().inflate(this.maxDist, 3.0D, this.maxDist), this.narrow, this.mob, this.mob.getX(), this.mob.getY(), this.mob.getZ());

			if (this.toAvoid == null)
				return this.scan();

			final Vec3 pos = DefaultRandomPos.getPosAway(this.mob, 16, 7, this.toAvoid.position());

			// No flee point, or one closer to the threat than the mob already is, means no flight
			// this time.
			if (pos == null)
				return false;
			else if (this.toAvoid.distanceToSqr(pos.x, pos.y, pos.z) < this.toAvoid.distanceToSqr(this.mob))
				return false;
			else {
				this.path = this.pathNav.createPath(pos.x, pos.y, pos.z, 0);

				return this.path != null;
			}
		}
	}

	private boolean scan() {

		final Predicate<LivingEntity> filter = this.prepare.get();
		// The worker filter joins the avoided class, the freshly prepared predicate and the goal's
		// own predicate; the scan itself widens the box and skips the mob and entities nobody can
		// see.
		this.job = AsyncEntityScan.submit(this.mob, this.mob.getBoundingBox().inflate(this.maxDist, 3.0D, this.maxDist), e -> this.avoidClass.isInstance(e) && filter.test(e) && this.avoidPredicate.test(e));

		// False while a submitted scan runs; a null job means submission fell back, so the vanilla
		// check runs at once.
		return this.job == null && super.canUse();
	}

	@Override
	public void stop() {

		super.stop();
		// Drops any pending scan so a later activation never uses results from before the stop.
		this.job = null;
	}
}
