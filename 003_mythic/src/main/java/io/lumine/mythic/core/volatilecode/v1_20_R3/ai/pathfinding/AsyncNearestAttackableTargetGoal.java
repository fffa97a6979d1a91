package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * Drop-in replacement for vanilla {@code PathfinderGoalNearestAttackableTarget} that offloads
 * the target scan to the server's async entity getter. Same approach as
 * {@link AsyncAvoidEntityGoal}: submit a scan on one tick, consume it once done, and fall back
 * to {@code super.a()} whenever {@link AsyncEntityScan} is not
 * {@linkplain AsyncEntityScan#available() available} or cannot take the scan.
 *
 * <p>On apply, the narrow target condition is re-run against the scanned candidates so the
 * chosen target reflects the current state.
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving>
        extends PathfinderGoalNearestAttackableTarget<T> {

    private static final int MAX_AGE = 40;

    private final Supplier<Predicate<EntityLiving>> prepare;
    private final PathfinderTargetCondition narrow;

    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(EntityInsentient mob,
            Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            Supplier<Predicate<EntityLiving>> prepare) {
        super(mob, targetType, randomInterval, mustSee, mustReach,
                (Predicate<EntityLiving>) target -> prepare.get().test(target));
        this.prepare = prepare;
        // l() is the follow range used both as the narrow condition range and for the scan box.
        this.narrow = PathfinderTargetCondition.a().a(l());
        // Follow the paper config's follow-range targeting setting.
        if (mob.dM().paperConfig().entities.entitiesTargetWithFollowRange) {
            narrow.useFollowRange();
        }
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean a() {
        if (!AsyncEntityScan.available()) {
            job = null;
            return super.a();
        }

        if (job == null) {
            return gateAndScan();
        }
        if (!job.done) {
            // A pending job past MAX_AGE is dropped; the rescan waits for the next call.
            if (e.ah - job.tick > MAX_AGE) {
                job = null; // worker backed up - rescan on the next tick
            }
            return false; // still scanning - target picks up when done
        }

        AsyncEntityScan.Job finished = job;
        job = null;
        if (e.ah - finished.tick > MAX_AGE || e.dM() != finished.level) {
            // stale or cross-dim - submit fresh; failing that, let this tick sync-scan
            return gateAndScan();
        }

        c = AsyncEntityScan.nearest(finished, a(l()), narrow, e,
                e.dr(), e.dv(), e.dx());
        // An empty result triggers a fresh scan rather than leaving the goal idle.
        return c != null || gateAndScan();
    }

    /**
     * Applies the goal's random interval gate, then submits a scan; falls back to the vanilla
     * scan if no job could be submitted.
     */
    private boolean gateAndScan() {
        // With random interval b, only about 1 in b calls go on to scan, as in vanilla.
        if (b > 0 && e.eg().a(b) != 0) {
            return false;
        }
        Predicate<EntityLiving> selector = prepare.get();
        job = AsyncEntityScan.submit(e, a(l()),
                entity -> a.isInstance(entity) && selector.test(entity));
        return job == null && super.a();
    }

    @Override
    public void d() {
        super.d();
        job = null;
    }
}
