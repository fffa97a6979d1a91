/*
 * Defines a goal that paths a creature to its ag_() target while the value returned by the
 * target's g() call stays between two squared bounds. The constructor parses speed and two ranges
 * and squares them once. The inner goal's b() captures the target, and c() keeps the goal running
 * only while that same object stays the target and in range. d() and a() reissue the path request
 * every ten a() calls.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "moveWithinDistanceOfTarget",
        aliases = {"moveWithin"},
        description = "Moves towards the target to be within a certain range"
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    // Squared once at construction, so inRange() compares against them directly. The defaults give
    // 100 and 1024.
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0);
        // The plain range, r, distance and d keys all set the lower bound, not the upper one.
        double minRange = mlc.getDouble(new String[] { "minrange", "minrange", "range", "r", "distance", "d" }, 10);
        double maxRange = mlc.getDouble(new String[] { "maxrange", "maxrange", "maxr" }, 32);

        this.minRangeSq = (minRange * minRange);
        this.maxRangeSq = (maxRange * maxRange);
    }

    @Override
    public boolean isValid() {
        // Must be a mob in order for this to be useful.
        return entity.isCreature();
    }


    @Override
    public PathfinderGoal create() {
        return new MoveWithinGoal.MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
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

        @Override
        public boolean b() {
            this.target = this.mob.ag_();
            return inRange();
        }

        @Override
        public boolean c() {
            // This compares references, so any switch to a different target object ends the goal.
            return this.target == this.mob.ag_() && inRange();
        }

        @Override
        public void e() {
            this.target = null;
            this.mob.N().n();
        }

        @Override
        public void d() {
            this.repathDelay = 10;
            this.mob.N().a(this.target, speedModifier);
        }

        @Override
        public boolean X_() {
            return true;
        }

        @Override
        public void a() {
            // Counts from 9 down to 1 without acting, then repaths on the tenth call and restarts
            // at 10.
            if (--this.repathDelay > 0) {
                return;
            }

            this.repathDelay = 10;

            this.mob.N().a(this.target, speedModifier);
        }

        private boolean inRange() {
            if (this.target != null && this.target.cb()) {
                double distance = this.target.g(this.mob);
                // Both bounds are inclusive: with the defaults, values of 100 or 1024 pass, while
                // 99 or 1025 fail.
                return (distance >= minRangeSq && distance <= maxRangeSq);
            } else {
                return false;
            }
        }
    }
}
