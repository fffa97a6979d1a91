/*
 * Chooses an entity to flee from by running the nearby-entity scan on the shared worker pool, and
 * falls back to the inherited synchronous search when async scanning is unavailable or no scan
 * could be submitted. Each call of a() does one of three things: it starts a scan and declines, it
 * declines while the job is pending, or it consumes the finished job. A consumed job gives the
 * nearest revalidated entity, then a candidate position and a path to it. The job field is the
 * only state kept between calls, and d() clears it.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link PathfinderGoalAvoidTarget} with the flee-target scan moved onto the shared worker pool.
 *
 * <p>The scan is submitted off-thread and the goal declines that tick; a later call collects the
 * nearest match from the finished scan.
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

    /**
     * Maximum age in ticks, measured as a.ag minus the job's tick: a job submitted at 100 is still
     * usable at 140, but at 141 the difference is 41 and it is dropped.
     */
    private static final int MAX_AGE = 40;

    /**
     * Called again for every scan and, through the constructor lambda, once for each entity the
     * superclass tests.
     */
    private final Supplier<Predicate<EntityLiving>> prepare;
    /**
     * Rechecks on the tick thread each candidate from a finished scan, built from maxDist.
     */
    private final PathfinderTargetCondition narrow;
    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(EntityCreature mob, float maxDist, double walkSpeed, double sprintSpeed,
            Supplier<Predicate<EntityLiving>> prepare) {
        super(mob, EntityLiving.class, maxDist, walkSpeed, sprintSpeed, entity -> prepare.get().test(entity));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a().a(maxDist);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean a() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.a();
        }
        if (this.job == null) {
            return this.scan();
        }
        // An overdue pending job is abandoned without rescanning in this call, and the next call
        // submits a new scan.
        if (!this.job.done) {
            if (this.a.ag - this.job.tick > MAX_AGE) {
                this.job = null;
            }
            return false;
        }
        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        // Candidates gathered from another level are useless if the mob has since changed level,
        // so that case rescans just like an expired job.
        if (this.a.ag - finished.tick > MAX_AGE || this.a.dI() != finished.level) {
            return this.scan();
        }
        this.b = AsyncEntityScan.nearest(finished, this.a.cE().c(this.c, 3.0, this.c), this.narrow,
                this.a, this.a.dn(), this.a.dp(), this.a.dt());
        if (this.b == null) {
            return this.scan(); // Nothing fleeable nearby: rescan
        }
        Vec3D pos = DefaultRandomPos.a(this.a, 16, 7, this.b.dg());
        if (pos == null) {
            return false;
        }
        if (this.b.i(pos.c, pos.d, pos.e) < this.b.f(this.a)) {
            return false;
        }
        // The goal accepts only when a path to the chosen position exists.
        this.d = this.e.a(pos.c, pos.d, pos.e, 0);
        return this.d != null;
    }

    /**
     * Takes one predicate snapshot per scan for the worker to use, and returns false whenever a
     * scan was submitted, because its result is read on a later call.
     */
    private boolean scan() {
        Predicate<EntityLiving> filter = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.a, this.a.cE().c(this.c, 3.0, this.c),
                entity -> this.f.isInstance(entity) && filter.test(entity) && this.g.test(entity));
        return this.job == null && super.a(); // No scan submitted: synchronous search
    }

    /**
     * Dropping the job on stop means a restarted goal scans afresh instead of consuming candidates
     * gathered before it stopped.
     */
    @Override
    public void d() {
        super.d();
        this.job = null;
    }
}
