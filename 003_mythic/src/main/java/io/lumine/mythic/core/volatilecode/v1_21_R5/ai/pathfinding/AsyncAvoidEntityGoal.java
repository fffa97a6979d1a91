package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * Async variant of {@code PathfinderGoalAvoidTarget<EntityLiving>}: the
 * entities around the mob are collected on a worker via
 * {@link AsyncEntityScan}, and the nearest one to avoid is then picked from
 * that list on the main thread. Falls back to the vanilla goal when the async
 * scan is unavailable or could not be scheduled.
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {

    /**
     * Maximum age, in ticks of the mob's tick counter, of a pending or finished scan before it is
     * discarded and resubmitted.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    /** Range condition re-applied to the cached candidates on the main thread. */
    private final PathfinderTargetCondition narrow;

    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(EntityCreature entity, float maxDistance, double slowSpeed, double fastSpeed,
                                Supplier<Predicate<EntityLiving>> prepare) {
        super(entity, EntityLiving.class, maxDistance, slowSpeed, fastSpeed,
            target -> prepare.get().test(target));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a().a(maxDistance);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.b();
        }
        if (job == null) {
            return scan();
        }
        if (!job.done) {
            // A scan that stays pending past MAX_AGE is dropped, so the next call submits a fresh
            // one instead of waiting forever.
            if (a.as - job.tick > MAX_AGE) job = null;
            return false;
        }
        AsyncEntityScan.Job finished = job;
        job = null;
        // A stale result, or one taken in a level the mob has since left, is never used; a new
        // scan is submitted instead.
        if (a.as - finished.tick > MAX_AGE || a.ai() != finished.level) return scan();
        // Result is recent and from the same level: pick the nearest candidate from it.
        b = AsyncEntityScan.nearest(finished, a.cV().c(c, 3.0D, c), narrow, a,
            a.dC(), a.dE(), a.dI());
        if (b == null) return scan(); // nothing in the cached set; scan again
        // A flee position is only accepted when it is farther from the threat than the mob
        // currently is; otherwise the goal does not start.
        Vec3D pos = DefaultRandomPos.a(a, 16, 7, b.dv());
        if (pos == null) return false;
        if (b.h(pos.d, pos.e, pos.f) < b.g(a)) return false;
        d = e.a(pos.d, pos.e, pos.f, 0);
        return d != null;
    }

    /**
     * Submits a new async scan. The filter bundles the goal's class, the caller's predicate and
     * the goal's own predicate, so the worker keeps only plausible threats. Returns true only when
     * nothing was scheduled and the vanilla scan finds something.
     */
    private boolean scan() {
        Predicate<EntityLiving> filter = prepare.get();
        job = AsyncEntityScan.submit(a, a.cV().c(c, 3.0D, c),
            target -> f.isInstance(target)
                && filter.test(target) && g.test(target));
        return job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        job = null;
    }
}
