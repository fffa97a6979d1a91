/*
 * Runs the avoid goal's entity search as an AsyncEntityScan job. b() submits a scan and returns
 * false. On a later call it takes the nearest match from the finished job, stores in d the result
 * of e.a for a DefaultRandomPos position, and succeeds when that is non-null. Without async
 * scanning, the inherited b() runs.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

    /**
     * Limit, in the mob's ai counter, between submitting a job and using it; a job whose tick is
     * more than 40 behind is dropped.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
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
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.b();
        }

        if (this.job == null) {
            return scan();
        }

        // A running job blocks the goal; after MAX_AGE it is cleared so the next call rescans.
        if (!this.job.done) {
            if (this.a.ai - this.job.tick > MAX_AGE) {
                this.job = null;
            }
            return false;
        }

        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        // Results older than MAX_AGE, or gathered in a level other than the mob's current dO(),
        // are discarded and replaced by a new scan.
        if (this.a.ai - finished.tick > MAX_AGE || this.a.dO() != finished.level) {
            return scan();
        }

        this.b = AsyncEntityScan.nearest(finished, this.a.cK().c(this.c, 3.0D, this.c),
                this.narrow, this.a, this.a.dt(), this.a.dv(), this.a.dz());
        if (this.b == null) {
            return scan();
        }

        Vec3D pos = DefaultRandomPos.a(this.a, 16, 7, this.b.dm());
        if (pos == null) {
            return false;
        }
        if (this.b.i(pos.c, pos.d, pos.e) < this.b.g(this.a)) {
            return false;
        }
        this.d = this.e.a(pos.c, pos.d, pos.e, 0);
        return this.d != null;
    }

    private boolean scan() {
        Predicate<EntityLiving> filter = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.a, this.a.cK().c(this.c, 3.0D, this.c),
                entity -> this.f.isInstance(entity) && filter.test(entity) && this.g.test(entity));
        // A null job means the scan was not queued, so the inherited check runs in this same call;
        // a queued job makes this call return false.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        this.job = null;
    }
}
