package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * {@link PathfinderGoalNearestAttackableTarget} whose entity scan runs off the server thread
 * through {@link AsyncEntityScan}. When no scan can be submitted the synchronous {@link #b()} is
 * used instead.
 *
 * <p>A completed scan is used once and only while it is younger than {@link #MAX_AGE} ticks and
 * the mob is still in the scanned level; the candidates are then narrowed on the server thread.
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving> extends PathfinderGoalNearestAttackableTarget<T> {

    /**
     * Scans older than 40 ticks, about two seconds, are thrown away.
     */
    private static final int MAX_AGE = 40;

    private final Supplier<PathfinderTargetCondition.a> prepare;
    private final PathfinderTargetCondition narrow;
    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(EntityInsentient mob, Class<T> targetType, int randomInterval,
                                            boolean mustSee, boolean mustReach,
                                            Supplier<PathfinderTargetCondition.a> prepare) {
        // The selector is wrapped so that each test asks the supplier for a fresh condition.
        super(mob, targetType, randomInterval, mustSee, mustReach, (PathfinderTargetCondition.a)
                (target, level) -> prepare.get().test(target, level));
        this.prepare = prepare;
        this.narrow = PathfinderTargetCondition.a();
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.b();
        }
        if (this.job == null) return gateAndScan();
        if (!this.job.done) {
            // A scan still running after MAX_AGE ticks is abandoned, so the next call submits a
            // fresh one.
            if (this.e.af - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }
        AsyncEntityScan.Job done = this.job;
        this.job = null;
        if (this.e.af - done.tick > MAX_AGE || this.e.dV() != done.level) return gateAndScan();
        // The narrowing condition is re-ranged to the current follow range l() at each use.
        this.c = AsyncEntityScan.nearest(done, a(this.l()), this.narrow.a(this.l()),
                this.e, this.e.dA(), this.e.dE(), this.e.dG());
        // An empty result starts a new scan right away, which is still subject to the random
        // interval gate.
        return this.c != null || gateAndScan();
    }

    private boolean gateAndScan() {
        // same random interval gate as the synchronous check
        if (this.b > 0 && this.e.dY().a(this.b) != 0) return false;
        final PathfinderTargetCondition.a selector = this.prepare.get();
        final WorldServer level = (WorldServer) this.e.dV();
        this.job = AsyncEntityScan.submit(this.e, a(this.l()),
                entity -> this.a.isInstance(entity) && selector.test(entity, level));
        // Returns false while the scan runs; the synchronous search is used only when the submit
        // failed.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        // Dropping the job on stop means a restarted goal never uses a stale scan.
        super.e();
        this.job = null;
    }
}
