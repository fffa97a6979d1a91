package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * Avoid-entity goal whose nearby-entity scan runs off the main thread through
 * {@link AsyncEntityScan}.
 *
 * <p>The scan result is narrowed on the tick against the true box; a scan older
 * than {@link #MAX_AGE} ticks or from another level is discarded. The goal's own
 * {@code g} selector still gates each candidate.</p>
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

    /**
     * Scans older than this many ticks, measured against the mob's tick counter, are dropped.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;
    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(
            EntityCreature mob,
            float maxDist,
            double walkSpeed,
            double sprintSpeed,
            Supplier<Predicate<EntityLiving>> prepare) {
        // The supplier is called for each tested entity, so the vanilla scan always sees the
        // current predicate.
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

        if (this.job == null)
            return scan();

        // A pending job is not waited on forever: past the age limit it is cleared, so the next
        // call submits a fresh scan.
        if (!this.job.done) {
            if (this.a.af - this.job.tick > MAX_AGE)
                this.job = null;
            return false;
        }

        AsyncEntityScan.Job finished = this.job;
        this.job = null;

        // An old result, or one taken in a level the mob has since left, is thrown away and a new
        // scan is queued.
        if (this.a.af - finished.tick > MAX_AGE || this.a.dV() != finished.level)
            return scan();

        // Narrowing uses the vanilla search box, the mob's width-distance grown by 3 vertically,
        // while the worker scanned that box plus the margin.
        this.b = AsyncEntityScan.nearest(finished, this.a.cR().c(this.c, 3.0, this.c), narrow,
                this.a, this.a.dA(), this.a.dC(), this.a.dG());
        if (this.b == null)
            return scan();

        // Mirrors the vanilla tail: pick a flee target, or fail (no sync fallback below).
        Vec3D pos = DefaultRandomPos.a(this.a, 16, 7, this.b.dt());
        if (pos == null)
            return false;
        // A flee point nearer the threat than the mob is now gives no escape.
        if (this.b.i(pos.d, pos.e, pos.f) < this.b.g(this.a))
            return false;

        this.d = this.e.a(pos.d, pos.e, pos.f, 0);
        return this.d != null;
    }

    /**
     * The predicate is fetched once on the main thread, and the worker only reads that instance.
     */
    private boolean scan() {
        Predicate<EntityLiving> filter = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.a, this.a.cR().c(this.c, 3.0, this.c),
                entity -> this.f.isInstance(entity) && filter.test(entity) && this.g.test(entity));
        // The vanilla scan runs only when nothing was queued; after a queued submit the answer is
        // false until the job is done.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        // Clearing on stop keeps a scan queued before stopping from being used later.
        this.job = null;
    }
}
