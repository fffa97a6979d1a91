package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * Drop-in replacement for vanilla {@code PathfinderGoalAvoidTarget} that offloads the target
 * scan to {@link AsyncEntityScan}: a scan is submitted on one tick and its nearest candidate is
 * picked on a later tick, after which the flee position and path are computed synchronously.
 * Falls back to the vanilla scan when the async scan is unavailable or cannot be submitted.
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

    /**
     * Ticks a submitted scan may stay pending or unapplied before it is dropped and rescanned.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;

    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(EntityCreature mob, float avoidDistance, double walkSpeed,
            double sprintSpeed, Supplier<Predicate<EntityLiving>> prepare) {
        // The vanilla fallback scan calls prepare.get() per entity, while the async path calls it
        // once per submit.
        super(mob, EntityLiving.class, avoidDistance, walkSpeed, sprintSpeed,
                entity -> prepare.get().test(entity));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a().a(avoidDistance);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean a() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.a();
        }

        if (job == null) {
            return scan();
        }
        if (!job.done) {
            // A job past MAX_AGE is dropped but this tick still returns false; the rescan happens
            // on the next call.
            if (this.a.ah - job.tick > MAX_AGE) {
                job = null;
            }
            return false;
        }

        AsyncEntityScan.Job finished = job;
        job = null;
        // A result that is too old or from another level is discarded and a fresh scan is
        // submitted instead of applied.
        if (this.a.ah - finished.tick > MAX_AGE || a.dM() != finished.level) {
            return scan();
        }

        // The scan box is the mob's box grown by the avoid distance horizontally and 3 blocks
        // vertically, matching the box passed to submit.
        this.b = AsyncEntityScan.nearest(finished, this.a.cH().c(this.c, 3.0, this.c), this.narrow, this.a,
                this.a.dr(), this.a.dt(), this.a.dx());
        if (this.b == null) {
            return scan();
        }

        Vec3D pos = DefaultRandomPos.a(this.a, 16, 7, this.b.dk());
        if (pos == null) {
            return false;
        }
        // A flee position closer to the threat than the mob is now gives no gain, so the goal does
        // not start.
        if (this.b.i(pos.c, pos.d, pos.e) < this.b.f(this.a)) {
            return false;
        }

        this.d = this.e.a(pos.c, pos.d, pos.e, 0);
        return this.d != null;
    }

    /**
     * Returns true only when no job could be submitted and the vanilla scan succeeds; a submitted
     * job always yields false this tick.
     */
    private boolean scan() {
        Predicate<EntityLiving> accepts = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.a, this.a.cH().c(this.c, 3.0, this.c),
                entity -> this.f.isInstance(entity) && accepts.test(entity) && this.g.test(entity));
        return this.job == null && super.a();
    }

    @Override
    public void d() {
        // Clearing the job on stop means a pending scan's result is ignored when the goal ends.
        super.d();
        this.job = null;
    }
}
