/*
 * Paths a creature toward its stored target while the value from target.g(mob) lies between the
 * squared min and max ranges. The ranges are squared once in the constructor. create() builds the
 * inner goal, and that goal reads the speed and ranges from this outer instance. b() caches the
 * target, and c() keeps going only for the same target while it is still in range. d() and a()
 * issue path calls every ten calls, and e() clears the target.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/**
 * This is basically the goal to move within a range of the target.
 */
@MythicAIGoal(
        name = "moveWithinDistanceOfTarget",
        aliases = {"moveWithin"},
        description = "Moves towards the target to be within a certain range"
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder{
    private double speedModifier;
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0);
        // The keys "range", "r", "distance" and "d" all set the minimum, not the maximum. Defaults
        // of 10 and 32 become 100 and 1024 once squared.
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10.0);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32.0);
        this.minRangeSq = minRange * minRange;
        this.maxRangeSq = maxRange * maxRange;
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public PathfinderGoal create() {
        return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {

        private final EntityCreature mob;

        @Nullable
        private EntityLiving target;

        private int repathDelay;

        public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            this.mob = mob;
            a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean b() {
            this.target = this.mob.e();
            return this.inRange();
        }

        public boolean c() {
            // The goal continues only while mob.e() is still the exact object cached by b() and in
            // range. Any change of target ends it.
            return (this.target == this.mob.e() && this.inRange());
        }

        public void e() {
            this.target = null;
            this.mob.S().n();
        }

        public void d() {
            this.repathDelay = 10;
            this.mob.S().a(this.target, MoveWithinGoal.this.speedModifier);
        }

        public boolean X_() {
            return true;
        }

        public void a() {
            // Repaths every tenth call after d() has set the delay to 10.
            if (--this.repathDelay > 0) {
                return;
            }
            this.repathDelay = 10;
            this.mob.S().a(this.target, MoveWithinGoal.this.speedModifier);
        }

        private boolean inRange() {
            if (this.target == null || !this.target.bO()) {
                return false;
            }
            final double distance = this.target.g(this.mob);
            // Both bounds are inclusive. With the defaults, a value of 100 or 1024 passes and 99
            // fails. A null target, or one that fails bO(), is never in range.
            return (distance >= MoveWithinGoal.this.minRangeSq && distance <= MoveWithinGoal.this.maxRangeSq);
        }
    }
}
