/*
 * Flee goal that splits its start check across ticks. The first b() submits a scan and returns
 * false. Later calls poll that one shared job until it finishes or grows too old. A finished job
 * is consumed once: its nearest candidate is picked, a flee point is chosen and a path is built.
 * Only when no job can be submitted does the inherited synchronous check run.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link PathfinderGoalAvoidTarget} whose entity scan runs off the server thread through
 * {@link AsyncEntityScan}; results older than {@link #MAX_AGE} ticks are discarded.
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;
    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(EntityCreature mob, float maxDist, double walkSpeed, double sprintSpeed,
                                Supplier<Predicate<EntityLiving>> prepare) {
        // The inherited predicate calls prepare.get() for every entity it tests, while scan()
        // calls it once per submitted job.
        super(mob, EntityLiving.class, maxDist, walkSpeed, sprintSpeed, entity -> prepare.get().test(entity));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a().a(maxDist);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.b();
        }
        if (this.job == null) return scan();
        if (!this.job.done) {
            // Example: a job stamped at tick 100 and still running at tick 141 gives 41 > 40, so
            // it is dropped and the next call submits a new one.
            if (this.a.af - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }
        AsyncEntityScan.Job done = this.job;
        this.job = null;
        // A stale result, or one from a level the mob has left, is discarded and a new scan is
        // started, so this call returns false unless submission fails.
        if (this.a.af - done.tick > MAX_AGE || this.a.dV() != done.level) return scan();
        this.b = AsyncEntityScan.nearest(done, this.a.cR().c(this.c, 3.0, this.c), this.narrow,
                        this.a, this.a.dA(), this.a.dC(), this.a.dG());
        if (this.b == null) return scan();
        final Vec3D flee = DefaultRandomPos.a(this.a, 16, 7, this.b.dt());
        if (flee == null) return false;
        // Squared distances are compared, so a flee point nearer to the threat than the mob itself
        // is rejected.
        if (this.b.h(flee.d, flee.e, flee.f) < this.b.g(this.a)) return false;
        this.d = this.e.a(flee.d, flee.e, flee.f, 0);
        return this.d != null;
    }

    private boolean scan() {
        final Predicate<EntityLiving> filter = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.a, this.a.cR().c(this.c, 3.0, this.c),
                entity -> this.f.isInstance(entity) && filter.test(entity) && this.g.test(entity));
        // True is returned only from the synchronous fallback; a submitted job always yields false
        // for this tick.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        this.job = null;
    }
}
