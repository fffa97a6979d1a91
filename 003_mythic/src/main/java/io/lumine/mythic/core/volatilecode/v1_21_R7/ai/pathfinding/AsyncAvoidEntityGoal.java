package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

/**
 * Fleeing goal whose candidate scan runs asynchronously through
 * {@link AsyncEntityScan}. The scan covers the mob's box grown by the avoid
 * distance horizontally and 3 blocks vertically; the narrow distance test is
 * re-applied when the result is collected, against the mob's current position.
 * Falls back to the vanilla scan whenever async scans are unavailable or a scan
 * cannot be submitted.
 */
public final class AsyncAvoidEntityGoal extends PathfinderGoalAvoidTarget<EntityLiving> {
    /** A scan older than this many ticks is thrown away and re-submitted. */
    private static final int MAX_AGE = 40;

    /**
     * Supplies a fresh wide filter for each scan, so every scan uses the current settings.
     */
    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;
    /** The scan whose result the next {@code b()} adopts. */
    private AsyncEntityScan.Job job;

    public AsyncAvoidEntityGoal(EntityCreature mob, float maxDist, double walkSpeed, double sprintSpeed,
                                Supplier<Predicate<EntityLiving>> prepare) {
        super(mob, EntityLiving.class, maxDist, walkSpeed, sprintSpeed, entity -> prepare.get().test(entity));
        this.prepare = prepare;
        // Distance-only condition, checked again at pick time against the mob's live position.
        this.narrow = PathfinderTargetCondition.a().a(maxDist);
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.b();
        }
        // With nothing in flight, a scan is submitted. This call returns true only when the submit
        // fell back to the vanilla scan and that scan found something.
        if (this.job == null) {
            return this.scan();
        }
        // While the scan is still running the goal does not start.
        if (!this.job.done) {
            // A scan still running past MAX_AGE is dropped so the next call resubmits.
            if (this.a.at - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }
        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        // A result that is too old, or gathered in another level, is thrown away and a new scan is
        // submitted.
        if (this.a.at - finished.tick > MAX_AGE || this.a.ao() != finished.level) {
            return this.scan();
        }
        // The pick box has the same shape as the scan box but is taken from the mob's current
        // position. The scan box carried MARGIN on top of this, so small moves are still covered.
        this.b = AsyncEntityScan.nearest(finished, this.a.dj().c(this.c, 3.0, this.c), this.narrow,
                this.a, this.a.dP(), this.a.dR(), this.a.dV());
        // No valid candidate means a new scan is submitted straight away.
        if (this.b == null) return this.scan();
        Vec3D pos = DefaultRandomPos.a(this.a, 16, 7, this.b.dI());
        if (pos == null) return false;
        // The flee point is rejected when it is closer to the threat than the mob is now, because
        // fleeing there would move the mob toward the threat.
        if (this.b.h(pos.g, pos.h, pos.i) < this.b.g(this.a)) return false;
        this.d = this.e.a(pos.g, pos.h, pos.i, 0);
        return this.d != null;
    }

    /**
     * Filter order on the worker: class check, then the prepared filter, then the goal's own
     * predicate.
     */
    private boolean scan() {
        Predicate<EntityLiving> filter = this.prepare.get();
        this.job = AsyncEntityScan.submit(this.a, this.a.dj().c(this.c, 3.0, this.c),
                entity -> this.f.isInstance(entity) && filter.test(entity) && this.g.test(entity));
        // True only on the vanilla fallback after a failed submit. A submitted scan always yields
        // false until it is collected.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        // Stopping the goal drops any pending scan, so a later start begins fresh.
        super.e();
        this.job = null;
    }
}
