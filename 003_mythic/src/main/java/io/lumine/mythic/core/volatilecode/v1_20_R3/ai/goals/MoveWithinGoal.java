/*
 * Paths a creature toward its target while the squared distance lies between a configured minimum
 * and maximum. The wrapper squares both ranges once in the constructor, and create() builds the
 * inner goal, which reads the speed and squared bounds through its enclosing instance. The inner
 * goal stores q() in a() and keeps running through b() only while q() still returns that same
 * object and it stays in range. It requests a path in c() and on every tenth call of e(), and
 * clears its state in d().
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = {"moveWithin"}, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);

        // The minimum defaults to 10 and the maximum to 32, which are squared to 100 and 1024 for
        // comparison against the value of f().
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10d);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32d);

        this.minRangeSq = minRange * minRange;
        this.maxRangeSq = maxRange * maxRange;
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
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
            this.a(EnumSet.of(Type.a));
        }

        public boolean a() {
            this.target = this.mob.q();
            return inRange();
        }

        public boolean b() {
            // The targets are compared by reference, so a different target object ends the goal
            // even when it is in range.
            return this.target == this.mob.q() && inRange();
        }

        public void d() {
            this.target = null;
            this.mob.N().n();
        }

        public void c() {
            // Starts a ten-call countdown before the next repeat request in e().
            this.repathDelay = 10;
            this.mob.N().a(this.target, speedModifier);
        }

        public boolean T_() {
            return true;
        }

        public void e() {
            // Starting from 10, the counter hits 0 on the tenth call, which triggers a new request
            // and resets it.
            if (--this.repathDelay > 0) {
                return;
            }
            this.repathDelay = 10;
            this.mob.N().a(this.target, speedModifier);
        }

        private boolean inRange() {
            // A null target, or one whose bx() is false, counts as out of range.
            if (this.target != null && this.target.bx()) {
                double distance = this.target.f(this.mob);
                // Both bounds are inclusive. With the defaults, 100 and 1024 pass, while 99 and
                // 1025 fail.
                return distance >= minRangeSq && distance <= maxRangeSq;
            } else {
                return false;
            }
        }

    }
}
