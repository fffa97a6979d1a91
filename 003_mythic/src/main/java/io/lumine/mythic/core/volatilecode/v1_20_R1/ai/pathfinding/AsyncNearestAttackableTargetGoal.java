/*
 * Picks the nearest attackable target by scanning nearby entities on the shared worker pool, with
 * the inherited synchronous search as the fallback when async scanning is unavailable or no scan
 * was submitted. Each a() call either starts a scan behind the random-interval gate, waits on a
 * pending job, or consumes a finished one. Candidates from a finished job are revalidated on the
 * tick thread with narrow, and the pick is stored in the inherited field c. If nothing survives, a
 * new gated scan starts in the same call, and d() clears the job.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * {@link PathfinderGoalNearestAttackableTarget} with the nearby-entity scan moved onto the shared worker
 * pool. See {@link AsyncEntityScan}.
 *
 * <p>{@code canUse} runs the cheap random-interval gate first, then hands off the scan; a later call
 * collects the nearest match.
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving>
        extends PathfinderGoalNearestAttackableTarget<T> {

    /**
     * Same ageing rule as the avoid goal: a.ag minus the job's tick above 40 discards the job.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;
    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(EntityInsentient mob, Class<T> targetType, int randomInterval,
            boolean mustSee, boolean mustReach, Supplier<Predicate<EntityLiving>> prepare) {
        super(mob, targetType, randomInterval, mustSee, mustReach,
                target -> prepare.get().test(target));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a().a(l());
        // When the world's Paper config makes entities target with follow range, revalidation
        // applies the same range rule.
        if (mob.dI().paperConfig().entities.entitiesTargetWithFollowRange) {
            this.narrow.useFollowRange();
        }
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean a() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.a();
        }
        if (this.job == null) {
            return this.gateAndScan();
        }
        if (!this.job.done) {
            // An overdue pending job is discarded, and the goal still declines now and rescans on
            // the next call.
            if (this.e.ag - this.job.tick > MAX_AGE) {
                this.job = null;
            }
            return false;
        }
        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        // A job that has expired or whose level no longer matches is thrown away, and a gated
        // rescan runs instead.
        if (this.e.ag - finished.tick > MAX_AGE || this.e.dI() != finished.level) {
            return this.gateAndScan();
        }
        // The box is recomputed at collection time, so each candidate must lie within it at the
        // mob's current position.
        this.c = AsyncEntityScan.nearest(finished, a(l()), this.narrow,
                this.e, this.e.dn(), this.e.dr(), this.e.dt());
        // A null pick goes straight to a gated rescan, which may itself return a synchronous
        // result if submission fails.
        return this.c != null || this.gateAndScan();
    }

    private boolean gateAndScan() {
        // A positive b lets the scan proceed only when e.ec().a(b) returns 0, and a b of zero or
        // less never gates.
        if (this.b > 0 && this.e.ec().a(this.b) != 0) {
            return false; // Random interval not hit this tick
        }
        Predicate<EntityLiving> selector = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.e, a(l()),
                entity -> this.a.isInstance(entity) && selector.test(entity));
        // False whenever a scan was submitted, because its result is only read on a later call.
        return this.job == null && super.a(); // No scan submitted: synchronous search
    }

    @Override
    public void d() {
        // Clearing the job after stopping keeps a restarted goal from consuming a scan taken
        // before it stopped.
        super.d();
        this.job = null;
    }
}
