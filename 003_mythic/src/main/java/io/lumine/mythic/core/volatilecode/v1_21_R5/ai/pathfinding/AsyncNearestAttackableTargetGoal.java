package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * Async variant of {@code PathfinderGoalNearestAttackableTarget}: candidate
 * entities in the mob's target search area are collected on a worker via
 * {@link AsyncEntityScan}, and the nearest valid target is then picked from
 * them on the main thread. Falls back to the vanilla goal when the async scan
 * is unavailable or could not be scheduled.
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving> extends PathfinderGoalNearestAttackableTarget<T> {

    /**
     * Results older than this, measured in the mob's tick counter, are discarded and a new scan is
     * submitted.
     */
    private static final int MAX_AGE = 40; // ticks

    private final Supplier<PathfinderTargetCondition.a> prepare;
    /** Target condition re-applied, with the follow range, to the cached candidates. */
    private final PathfinderTargetCondition narrow = PathfinderTargetCondition.a();

    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(EntityInsentient mob, Class<T> targetEntityClass, int reciprocalChance,
                                            boolean checkVisibility, boolean checkCanNavigate,
                                            Supplier<PathfinderTargetCondition.a> prepare) {
        super(mob, targetEntityClass, reciprocalChance, checkVisibility, checkCanNavigate,
            (PathfinderTargetCondition.a) (target, level) -> prepare.get().test(target, level));
        this.prepare = prepare;
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.b(); // async scan disabled, no entity getter, or Folia: the vanilla scan
        }
        if (this.job == null) {
            return this.gateAndScan();
        }
        if (!this.job.done) {
            // A scan that stays pending past MAX_AGE is dropped, so the next call submits a fresh
            // one instead of waiting forever.
            if (this.e.as - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }
        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        // A stale result, or one taken in a level the mob has since left, is never used.
        if (this.e.as - finished.tick > MAX_AGE || this.e.ai() != finished.level) {
            return this.gateAndScan();
        }
        // Result is recent and from the same level: pick the nearest valid candidate on the main thread.
        this.c = AsyncEntityScan.nearest(finished, this.a(this.l()), this.narrow.a(this.l()), this.e,
            this.e.dC(), this.e.dG(), this.e.dI());
        // Nothing found in the cached set: scan again.
        return this.c != null || this.gateAndScan();
    }

    /**
     * Applies the random interval check and submits a new async scan.
     */
    private boolean gateAndScan() {
        // This gate is applied only before a new submit, not when a finished result is consumed,
        // so a scan already in flight is always picked up.
        if (this.b > 0 && this.e.ec().a(this.b) != 0) return false; // random interval gate
        PathfinderTargetCondition.a selector = this.prepare.get();
        WorldServer level = (WorldServer) this.e.ai();
        // The selector and level are captured on the main thread, so the worker does not call
        // prepare.get() itself.
        this.job = AsyncEntityScan.submit(this.e, this.a(this.l()),
            t -> this.a.isInstance(t) && selector.test(t, level));
        // Scan not scheduled: fall back to the vanilla scan.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        // Clearing the job on stop means a restart never reuses an earlier scan.
        super.e();
        this.job = null;
    }
}
