/*
 * Nearest-attackable-target goal whose candidate search runs as an AsyncEntityScan job. b()
 * submits a scan, returns false while it runs, and later stores the nearest match in c. Stale or
 * empty results trigger a new scan, and the inherited b() runs when async scanning is unavailable
 * or the scan is not queued.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving> extends PathfinderGoalNearestAttackableTarget<T> {

    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;
    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(EntityInsentient mob, Class<T> targetType, int randomInterval,
            boolean mustSee, boolean mustReach, Supplier<Predicate<EntityLiving>> prepare) {
        // The synchronous fallback predicate fetches a fresh selector from prepare on each test.
        super(mob, targetType, randomInterval, mustSee, mustReach, (Predicate<EntityLiving>) target -> prepare.get().test(target));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a().a(this.l());
        if (mob.dO().paperConfig().entities.entitiesTargetWithFollowRange) {
            this.narrow.useFollowRange();
        }
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.b();
        }

        if (this.job == null) {
            return gateAndScan();
        }

        if (!this.job.done) {
            if (this.e.ai - this.job.tick > MAX_AGE) {
                this.job = null;
            }
            return false;
        }

        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        if (this.e.ai - finished.tick > MAX_AGE || this.e.dO() != finished.level) {
            return gateAndScan();
        }

        this.c = AsyncEntityScan.nearest(finished, this.a(this.l()), this.narrow,
                this.e, this.e.dt(), this.e.dx(), this.e.dz());
        // No match starts a new scan at once, still subject to the gate in gateAndScan.
        return this.c != null || gateAndScan();
    }

    private boolean gateAndScan() {
        // With b of 10, a scan goes ahead only when dR().a(10) returns 0; otherwise the call
        // returns false.
        if (this.b > 0 && this.e.dR().a(this.b) != 0) {
            return false;
        }
        Predicate<EntityLiving> selector = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.e, this.a(this.l()),
                entity -> this.a.isInstance(entity) && selector.test(entity));
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        this.job = null;
    }
}
