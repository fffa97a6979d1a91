/*
 * Nearest-attackable-target goal that offloads its target scan through AsyncEntityScan. canUse
 * first passes the random-interval gate and then submits a scan. A later call rechecks the
 * finished candidates on the server thread and sets the target. Jobs older than MAX_AGE ticks or
 * from another level are discarded, and stop clears the job. When offloading is unavailable or
 * submission is refused, the superclass search runs inline.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * Asynchronous variant of {@link NearestAttackableTargetGoal}; see {@link AsyncEntityScan}.
 *
 * <p>The random-interval gate stays on the server thread and only the scan that follows a pass is
 * offloaded; the collected candidates are re-checked when the scan has finished.
 */
public final class AsyncNearestAttackableTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {

    /**
     * Ticks a scan may stay pending, or its result may age, before it is thrown away.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<TargetingConditions.Selector> prepare;
    private final TargetingConditions narrow;
    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, Supplier<TargetingConditions.Selector> prepare) {
        super(mob, targetType, randomInterval, mustSee, mustReach, (target, level) -> prepare.get().test(target, level));
        this.prepare = prepare;
        // The range is applied per use from the current follow distance.
        this.narrow = TargetingConditions.forCombat();
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean canUse() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.canUse();
        }
        if (this.job == null) return gateAndScan();

        if (!this.job.done) {
            if (this.mob.tickCount - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }

        AsyncEntityScan.Job finished = this.job;
        this.job = null;

        if (this.mob.tickCount - finished.tick > MAX_AGE || this.mob.level() != finished.level) {
            return gateAndScan();
        }

        // Distances are measured from eye height; candidates must still overlap the search area
        // and pass combat conditions.
        this.target = AsyncEntityScan.nearest(finished, getTargetSearchArea(getFollowDistance()),
                this.narrow.range(getFollowDistance()), this.mob, this.mob.getX(), this.mob.getEyeY(), this.mob.getZ());
        // With no surviving candidate, the gate is rolled again and a new scan may start.
        return this.target != null || gateAndScan();
    }

    private boolean gateAndScan() {
        // For example, a randomInterval of 10 lets about one call in ten through; zero or less
        // skips the gate.
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) return false;

        // The selector and level are taken on the server thread so the worker uses fixed values.
        TargetingConditions.Selector selector = this.prepare.get();
        ServerLevel level = (ServerLevel) this.mob.level();
        this.job = AsyncEntityScan.submit(this.mob, getTargetSearchArea(getFollowDistance()),
                entity -> this.targetType.isInstance(entity) && selector.test(entity, level));
        // False whenever a scan was submitted; the inline search runs only when submission failed.
        return this.job == null && super.canUse();
    }

    @Override
    public void stop() {
        super.stop();
        this.job = null;
    }
}
