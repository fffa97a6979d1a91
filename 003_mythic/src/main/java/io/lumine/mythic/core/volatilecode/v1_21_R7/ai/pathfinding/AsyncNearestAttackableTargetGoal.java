package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import java.util.function.Supplier;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

/**
 * Targeting goal whose candidate scan runs asynchronously through
 * {@link AsyncEntityScan}. The narrow targeting test runs again at pick time
 * against the candidates' current state. The vanilla scan runs instead when
 * {@link AsyncEntityScan#available()} does not hold or a scan cannot be
 * submitted.
 */
public final class AsyncNearestAttackableTargetGoal<T extends EntityLiving> extends PathfinderGoalNearestAttackableTarget<T> {
    /** A scan older than this many ticks is thrown away and re-submitted. */
    private static final int MAX_AGE = 40;

    private final Supplier<PathfinderTargetCondition.a> prepare;
    private final PathfinderTargetCondition narrow;
    /** The scan whose result the next {@code b()} adopts. */
    private AsyncEntityScan.Job job;

    public AsyncNearestAttackableTargetGoal(EntityInsentient mob, Class<T> targetType, int randomInterval,
                                            boolean mustSee, boolean mustReach,
                                            Supplier<PathfinderTargetCondition.a> prepare) {
        // The vanilla fallback also uses a freshly prepared selector on each test.
        super(mob, targetType, randomInterval, mustSee, mustReach,
                (PathfinderTargetCondition.a) (entity, level) -> prepare.get().test(entity, level));
        this.prepare = prepare;
        // The narrow condition gets its range from the goal's follow distance at pick time.
        this.narrow = PathfinderTargetCondition.a();
        AsyncPathfinding.configureFromConfig();
    }

    @Override
    public boolean b() {
        if (!AsyncEntityScan.available()) {
            this.job = null;
            return super.b();
        }
        if (this.job == null) return this.gateAndScan();
        if (!this.job.done) {
            // A scan still running past MAX_AGE is dropped so the next call resubmits.
            if (this.e.at - this.job.tick > MAX_AGE) this.job = null;
            return false;
        }
        AsyncEntityScan.Job finished = this.job;
        this.job = null;
        // A stale result, or one from a level change, is discarded and a new scan is submitted.
        if (this.e.at - finished.tick > MAX_AGE || this.e.ao() != finished.level) {
            return this.gateAndScan();
        }
        // The box is rebuilt around the mob's current position, and the range tracks the current
        // follow distance.
        this.c = AsyncEntityScan.nearest(finished, this.a(this.l()), this.narrow.a(this.l()),
                this.e, this.e.dP(), this.e.dT(), this.e.dV());
        // Finding no target submits a new scan at once, subject to the random gate.
        return this.c != null || this.gateAndScan();
    }

    private boolean gateAndScan() {
        // Same random interval gate as the vanilla goal before scanning.
        if (this.b > 0 && this.e.ep().a(this.b) != 0) return false;
        PathfinderTargetCondition.a selector = this.prepare.get();
        // The level is captured on main for the worker's selector test.
        WorldServer level = (WorldServer) this.e.ao();
        this.job = AsyncEntityScan.submit(this.e, this.a(this.l()),
                entity -> this.a.isInstance(entity) && selector.test(entity, level));
        // True only when the submit failed and the vanilla scan found a target.
        return this.job == null && super.b();
    }

    @Override
    public void e() {
        super.e();
        this.job = null;
    }
}
