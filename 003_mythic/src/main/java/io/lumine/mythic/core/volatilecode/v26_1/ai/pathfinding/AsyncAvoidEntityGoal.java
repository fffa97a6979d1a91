/*
 * Flee goal that looks for the entity to avoid through a background scan when AsyncEntityScan is
 * available, and otherwise uses the inherited synchronous check. canUse submits a scan and returns
 * false while it runs. On a later call it takes the nearest entity from the snapshot that is still
 * valid, picks a spot away from it and plans a path there. The job field holds the one scan in
 * flight, and stop clears it.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public final class AsyncAvoidEntityGoal extends AvoidEntityGoal<LivingEntity> {

    /**
     * Scans older than 40 mob ticks are stale: an unfinished one is dropped so the next call
     * rescans, and a finished one is rescanned at once.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<LivingEntity>> prepare;
    private final TargetingConditions narrow;

    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(PathfinderMob mob,
            float maxDist,
            double walkSpeed,
            double sprintSpeed,
            Supplier<Predicate<LivingEntity>> prepare) {
        super(mob, LivingEntity.class, maxDist, walkSpeed, sprintSpeed,
                entity -> prepare.get().test(entity));
        this.prepare = prepare;
        // Re-checked on the server thread against each snapshot entity, limited to maxDist.
        this.narrow = TargetingConditions.forCombat().range(maxDist);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean canUse() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.canUse();
        }
        if (job == null) {
            return scan();
        }
        if (!job.done) {
            if (mob.tickCount - job.tick > MAX_AGE) {
                job = null;
            }
            return false;
        }
        AsyncEntityScan.Job finished = job;
        job = null;
        // A result from another level or older than MAX_AGE is not trusted.
        if (mob.tickCount - finished.tick > MAX_AGE || mob.level() != finished.level) {
            return scan();
        }
        toAvoid = AsyncEntityScan.nearest(finished,
                mob.getBoundingBox().inflate(maxDist, 3.0, maxDist), narrow,
                mob, mob.getX(), mob.getY(), mob.getZ());
        if (toAvoid == null) {
            return scan(); // no snapshot entity is still valid, scan again
        }
        Vec3 pos = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        if (pos == null) {
            return false;
        }
        // Reject a spot that is closer to the threat than the mob already is, since fleeing there
        // would not increase the distance.
        if (toAvoid.distanceToSqr(pos.x(), pos.y(), pos.z()) < toAvoid.distanceToSqr(mob)) {
            return false;
        }
        path = pathNav.createPath(pos.x(), pos.y(), pos.z(), 0);
        return path != null;
    }

    private boolean scan() {
        Predicate<LivingEntity> filter = prepare.get();
        // The scan filter combines the class check, a freshly prepared predicate and
        // avoidPredicate, all evaluated on the worker.
        job = AsyncEntityScan.submit(mob, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                entity -> avoidClass.isInstance(entity) && filter.test(entity)
                        && avoidPredicate.test(entity));
        // A null job means the submit was declined, so the vanilla check runs now; otherwise the
        // goal waits for the result on a later call.
        return job == null && super.canUse();
    }

    @Override
    public void stop() {
        super.stop();
        job = null;
    }
}
