/*
 * Avoid-entity goal whose nearby-entity search runs on a worker through AsyncEntityScan. One
 * canUse call submits a scan, and a later call uses its finished result to pick the entity to flee
 * and build a path away from it. At most one job is held at a time. The job is dropped when it is
 * older than MAX_AGE ticks, when the mob has changed level, or on stop. When offloading is
 * unavailable or submission is refused, the inline superclass search runs instead.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Asynchronous variant of {@link AvoidEntityGoal}. The entity scan behind {@code canUse()} is
 * offloaded through {@link AsyncEntityScan}; the pending scan is cleared on {@code stop()}.
 */
public final class AsyncAvoidEntityGoal extends AvoidEntityGoal<LivingEntity> {

    /**
     * Ticks a scan may stay pending, or its result may age, before it is discarded.
     */
    private static final int MAX_AGE = 40;

    /**
     * Called once per scan on the server thread, so the worker tests one fixed predicate.
     */
    private final Supplier<Predicate<LivingEntity>> prepare;
    /**
     * Combat conditions limited to maxDist, used to recheck candidates with fresh state on the
     * server thread.
     */
    private final TargetingConditions narrow;
    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(PathfinderMob mob, float maxDist, double walkSpeed, double sprintSpeed,
            Supplier<Predicate<LivingEntity>> prepare) {
        super(mob, LivingEntity.class, maxDist, walkSpeed, sprintSpeed, entity -> prepare.get().test(entity));
        this.prepare = prepare;
        this.narrow = TargetingConditions.forCombat().range(this.maxDist);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean canUse() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.canUse();
        }
        if (this.job == null) return scan();

        if (!this.job.done) {
            // For example, a job submitted at tick 100 and still pending at tick 141 gives 41 >
            // 40, so it is cleared and the next call resubmits.
            if (this.mob.tickCount - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }

        AsyncEntityScan.Job finished = this.job;
        this.job = null;

        if (this.mob.tickCount - finished.tick > MAX_AGE || this.mob.level() != finished.level) return scan();

        this.toAvoid = AsyncEntityScan.nearest(finished,
                this.mob.getBoundingBox().inflate(this.maxDist, 3.0D, this.maxDist), this.narrow, this.mob,
                this.mob.getX(), this.mob.getY(), this.mob.getZ());
        // No candidate survived the recheck, so a fresh scan starts right away.
        if (this.toAvoid == null) return scan();

        Vec3 pos = DefaultRandomPos.getPosAway(this.mob, 16, 7, this.toAvoid.position());
        // Rejects flee points that are closer to the threat than the mob already is.
        if (pos == null || this.toAvoid.distanceToSqr(pos.x, pos.y, pos.z) < this.toAvoid.distanceToSqr(this.mob)) {
            return false;
        }
        this.path = this.pathNav.createPath(pos.x, pos.y, pos.z, 0);
        return this.path != null;
    }

    private boolean scan() {
        Predicate<LivingEntity> filter = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.mob,
                this.mob.getBoundingBox().inflate(this.maxDist, 3.0D, this.maxDist),
                entity -> this.avoidClass.isInstance(entity) && filter.test(entity) && this.avoidPredicate.test(entity));
        // True only through the inline search after submit returned null; a submitted scan answers
        // false this tick.
        return this.job == null && super.canUse();
    }

    @Override
    public void stop() {
        super.stop();
        this.job = null;
    }
}
