package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * NearestAttackableTarget goal whose entity scan runs on a worker.
 *
 * <p>The {@code randomInterval} throttle still applies so the scan rate is unchanged; only where it happens changes.
 */
public final class AsyncNearestAttackableTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {

    private static final int MAX_AGE = 40;

    private final Supplier<TargetingConditions.Selector> prepare;
    private final TargetingConditions narrow;

    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(Mob mob,
            Class<T> targetType,
            int randomInterval,
            boolean mustSee,
            boolean mustReach,
            Supplier<TargetingConditions.Selector> prepare) {
        // This selector calls prepare on every test, so the synchronous vanilla scan uses the
        // current selector.
        super(mob, targetType, randomInterval, mustSee, mustReach,
                (target, level) -> prepare.get().test(target, level));
        this.prepare = prepare;
        // The range is applied at each use from the current follow distance.
        this.narrow = TargetingConditions.forCombat();
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean canUse() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.canUse();
        }
        if (job == null) {
            return gateAndScan();
        }
        if (!job.done) {
            // A scan still running after MAX_AGE ticks is abandoned.
            if (mob.tickCount - job.tick > MAX_AGE) {
                // Too old, drop it so the next call scans again
                job = null;
            }
            return false;
        }
        AsyncEntityScan.Job finished = job;
        job = null;
        // Stale or cross-level results are thrown away, and the rescan goes through the
        // randomInterval gate like any other.
        if (mob.tickCount - finished.tick > MAX_AGE || mob.level() != finished.level) {
            return gateAndScan();
        }
        target = AsyncEntityScan.nearest(finished, getTargetSearchArea(getFollowDistance()),
                this.narrow.range(getFollowDistance()), mob, mob.getX(), mob.getEyeY(), mob.getZ());
        // No valid target in the snapshot: scan again
        return target != null || gateAndScan();
    }

    private boolean gateAndScan() {
        // Same randomInterval throttle as vanilla
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) {
            return false;
        }
        // The selector and level are captured on the server thread for the worker's filter.
        TargetingConditions.Selector selector = this.prepare.get();
        ServerLevel level = (ServerLevel) this.mob.level();
        job = AsyncEntityScan.submit(mob, getTargetSearchArea(getFollowDistance()),
                entity -> targetType.isInstance(entity) && selector.test(entity, level));
        return job == null && super.canUse(); // null: no job was submitted, so do the scan now
    }

    @Override
    public void stop() {
        super.stop();
        // Clearing the job makes the next canUse start a fresh scan.
        job = null;
    }
}
