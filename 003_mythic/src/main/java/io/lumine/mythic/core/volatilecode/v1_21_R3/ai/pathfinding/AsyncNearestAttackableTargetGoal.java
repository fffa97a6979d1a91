package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * Nearest-attackable-target goal whose nearby-entity scan runs off the main thread
 * through {@link AsyncEntityScan}.
 *
 * <p>The scan result is narrowed on the tick against the true search box and the
 * target condition; a scan older than {@link #MAX_AGE} ticks or from another level
 * is discarded. When {@link AsyncEntityScan#available()} is {@code false}, or a
 * scan can't be queued, the goal falls back to {@code super.b()}.</p>
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving> extends PathfinderGoalNearestAttackableTarget<T> {

    /**
     * The age limit is in ticks of the mob's counter.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<PathfinderTargetCondition.a> prepare;
    private final PathfinderTargetCondition narrow = PathfinderTargetCondition.a();
    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(
            EntityInsentient mob,
            Class<T> targetType,
            int randomInterval,
            boolean mustSee,
            boolean mustReach,
            Supplier<PathfinderTargetCondition.a> prepare) {
        super(mob, targetType, randomInterval, mustSee, mustReach,
                (PathfinderTargetCondition.a) (target, level) -> prepare.get().test(target, level));
        this.prepare = prepare;
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.b();
        }

        if (this.job == null)
            return gateAndScan();

        if (!this.job.done) {
            // Once the limit passes, a stuck job is abandoned, and the next call starts another
            // scan.
            if (this.e.af - this.job.tick > MAX_AGE)
                this.job = null;
            return false;
        }

        AsyncEntityScan.Job finished = this.job;
        this.job = null;

        if (this.e.af - finished.tick > MAX_AGE || this.e.dV() != finished.level)
            return gateAndScan();

        // Narrowing uses the vanilla search box and a condition at the follow range. A null result
        // falls through to a new scan, so the rescan rate is limited only by the random gate.
        this.c = AsyncEntityScan.nearest(finished, a(this.l()), this.narrow.a(this.l()),
                this.e, this.e.dA(), this.e.dE(), this.e.dG());
        // Nothing found — start a new scan.
        return this.c != null || gateAndScan();
    }

    /** Random-interval gate as in vanilla, then a scan; falls back to {@code super.b()} if none was queued. */
    private boolean gateAndScan() {
        if (this.b > 0) {
            // When the interval is positive, this gate passes with a chance of about 1 in the
            // interval on each call, as in vanilla.
            if (this.e.dY().a(this.b) != 0)
                return false;
        }
        PathfinderTargetCondition.a selector = this.prepare.get();
        // The level captured here is the one the selector sees on the worker thread.
        WorldServer level = (WorldServer) this.e.dV();
        this.job = AsyncEntityScan.submit(this.e, a(this.l()),
                entity -> this.a.isInstance(entity) && selector.test(entity, level));
        // A synchronous vanilla scan runs only when nothing was queued. Vanilla's own interval
        // gate then applies a second time.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        this.job = null; // drop a stale scan with the rest of the target state
    }
}
