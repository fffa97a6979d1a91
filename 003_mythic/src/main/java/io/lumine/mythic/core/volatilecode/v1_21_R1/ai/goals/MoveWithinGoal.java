/*
 * Adds a goal that keeps moving a creature toward its target while the target stays between a
 * minimum and a maximum distance. The constructor squares both configured ranges once so the inner
 * goal can compare them directly. The non-static inner goal reads those bounds and the speed from
 * its enclosing instance. b() captures the target, c() keeps the goal running only while the same
 * target remains and is still in range, and d() and a() share a 10-call countdown for reissuing
 * the move.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = "moveWithin", description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1);
        // The minimum defaults to 10 and the maximum to 32, giving squared bounds of 100 and 1024.
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32);
        this.minRangeSq = minRange * minRange;
        this.maxRangeSq = maxRange * maxRange;
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
    }

    public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
        private final EntityCreature mob;
        @Nullable
        private EntityLiving target;
        private int repathDelay;

        public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            this.mob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean b() {
            this.target = this.mob.p();
            return inRange();
        }

        public boolean c() {
            // Because the comparison is by reference, the goal ends when the mob's target changes,
            // even if the new target is in range.
            return target == mob.p() && inRange();
        }

        public void e() {
            this.target = null;
            this.mob.N().n();
        }

        public void d() {
            this.repathDelay = 10;
            this.mob.N().a(this.target, speedModifier);
        }

        public boolean V_() {
            return true;
        }

        public void a() {
            // After d() sets 10, nine a() calls return early and the tenth reissues the move and
            // restarts the count.
            if (--this.repathDelay > 0) return;

            this.repathDelay = 10;
            this.mob.N().a(this.target, speedModifier);
        }

        private boolean inRange() {
            if (target != null && target.bE()) {
                // The bounds are inclusive, so with the defaults a value of exactly 100 or 1024
                // still counts as in range, while 99 ends the goal.
                double distance = target.g(mob);
                return distance >= minRangeSq && distance <= maxRangeSq;
            } else {
                // A null target, or one for which bE() is false, is never in range.
                return false;
            }
        }
    }
}
