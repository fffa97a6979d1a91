/*
 * Picks the nearest attackable target, running the entity search off the server thread through
 * AsyncEntityScan when available and the vanilla goal otherwise. canUse steps the job through
 * submit, wait and consume. A finished scan from the same level within MAX_AGE ticks is narrowed
 * on the main thread to the nearest candidate still inside the follow-distance box that passes
 * combat targeting. An empty result immediately submits a new scan. gateAndScan keeps the vanilla
 * random-interval throttle before each submission.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * {@code NearestAttackableTargetGoal} with its target scan run off-thread through {@link AsyncEntityScan}.
 * The collected candidates are re-checked on the main thread against the live search area and the targeting
 * conditions before one is picked. Freshness and fallback - see {@link AsyncEntityScan}.
 */
public final class AsyncNearestAttackableTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {

	/**
	 * Age limit in mob ticks; a job older than this is discarded whether or not it finished.
	 */
	private static final int MAX_AGE = 40;

	/**
	 * Asked for a selector once per scan so the worker sees a fixed filter; the vanilla path asks
	 * for each entity.
	 */
	private final Supplier<TargetingConditions.Selector> prepare;
	private final TargetingConditions narrow;
	private AsyncEntityScan.Job job;

	public AsyncNearestAttackableTargetGoal(final Mob mob, final Class<T> targetType, final int randomInterval, final boolean mustSee, final boolean mustReach, final Supplier<TargetingConditions.Selector> prepare) {

		super(mob, targetType, randomInterval, mustSee, mustReach, (e, level) -> prepare.get().test(e, level));
		this.prepare = prepare;
		this.narrow = TargetingConditions.forCombat();
		AsyncPathfinding.configureFromConfig();
	}

	@Override
	public boolean canUse() {
		if (!AsyncEntityScan.available()) {
			this.job = null;

			return super.canUse();
		} else if (this.job == null)
			return this.gateAndScan();
		else if (!this.job.done) {
			if (this.mob.tickCount - this.job.tick > MAX_AGE)
				this.job = null;

			return false;
		} else {
			final AsyncEntityScan.Job finished = this.job;
			this.job = null;

			if (this.mob.tickCount - finished.tick > MAX_AGE || this.mob.level() != finished.level)
				return this.gateAndScan();

			// Range follows the current follow distance, and distances are measured from the mob's
			// eye height.
			this.target = AsyncEntityScan.nearest(finished, this.getTargetSearchArea(this.getFollowDistance()), this.narrow.range(this.getFollowDistance()), this.mob, this.mob.getX(), this.mob.getEyeY(), this.mob.getZ());

			// nothing usable in the finished scan starts a new one
			return this.target != null || this.gateAndScan();
		}
	}

	private boolean gateAndScan() {
		// With randomInterval 10, only calls where nextInt(10) returns 0, about one in ten, go on
		// to scan; zero or less always scans.
		if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0)
			return false;
		else {
			final TargetingConditions.Selector selector = this.prepare.get();
			final ServerLevel level = (ServerLevel) this.mob.level();
			// The worker filter is the target class plus the selector prepared now, tested against
			// this level.
			this.job = AsyncEntityScan.submit(this.mob, this.getTargetSearchArea(this.getFollowDistance()), e -> this.targetType.isInstance(e) && selector.test(e, level));

			// False while a submitted scan runs; if submission fell back, the vanilla check runs
			// at once.
			return this.job == null && super.canUse();
		}
	}

	@Override
	public void stop() {

		super.stop();
		// Clears the job so a later activation never uses a scan from before the stop.
		this.job = null;
	}
}
