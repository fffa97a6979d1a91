package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * {@link net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget}
 * with its entity scan moved off the main thread: the supplied test runs
 * async, while the {@link PathfinderTargetCondition.a} selector itself is
 * obtained on the tick.
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving> extends PathfinderGoalNearestAttackableTarget<T> {

	/** A job older than this many ticks is treated as lost, so a stuck mob can never stall for good. */
	private static final int MAX_AGE = 40;

	private final Supplier<PathfinderTargetCondition.a> prepare;
	/**
	 * This condition is rebuilt with the current follow range on every use through a(l()).
	 */
	private final PathfinderTargetCondition narrow = PathfinderTargetCondition.a();
	private AsyncEntityScan.Job job;

	public AsyncNearestAttackableTargetGoal(EntityInsentient mob, Class<T> targetType, int targetChance, boolean onlyVisible, boolean mustReach,
											Supplier<PathfinderTargetCondition.a> prepare) {
		// The constructor's selector calls prepare on every test, but the async path calls it once
		// per scan.
		super(mob, targetType, targetChance, onlyVisible, mustReach, (PathfinderTargetCondition.a) (target, level) -> prepare.get().test(target, level));
		this.prepare = prepare;
		AsyncPathfinding.configureFromConfig();
	}

	@Override
	public boolean b() {
		// Anything the off-thread scan can't serve falls back to vanilla's synchronous
		// scan, which is slower but always correct.
		if (!AsyncEntityScan.available()) {
			this.job = null;
			return super.b();
		}
		if (this.job == null)
			return gateAndScan();
		if (!this.job.done) {
			// Stale: the scan didn't finish in time; stop waiting on it.
			if (this.e.at - this.job.tick > MAX_AGE)
				this.job = null;
			return false;
		}

		AsyncEntityScan.Job result = this.job;
		this.job = null;
		// A result that is too old or from another level is thrown away, and a fresh scan is
		// started instead of acting on it.
		if (this.e.at - result.tick > MAX_AGE || this.e.an() != result.level)
			return gateAndScan();
		// The box and the range of the narrow condition both come from the current follow distance
		// l().
		this.c = AsyncEntityScan.nearest(result, this.a(this.l()), this.narrow.a(this.l()), this.e,
			this.e.dK(), this.e.dO(), this.e.dQ());
		if (this.c != null)
			return true;
		// Nothing qualified; start a new scan.
		return gateAndScan();
	}

	private boolean gateAndScan() {
		// Vanilla's random skip.
		if (this.b > 0 && this.e.ek().a(this.b) != 0)
			return false;
		PathfinderTargetCondition.a selector = this.prepare.get();
		// The level is captured on the tick so the worker's selector does not read it from the mob
		// itself.
		WorldServer level = (WorldServer) this.e.an();
		this.job = AsyncEntityScan.submit(this.e, this.a(this.l()),
			entity -> this.a.isInstance(entity) && selector.test(entity, level));
		// While the scan is in flight, wait; if it was refused, run vanilla's
		// synchronous scan now.
		return this.job == null && super.b();
	}

	@Override
	public void e() {
		super.e();
		this.job = null;
	}
}
