/*
 * Moves a creature toward a random position chosen relative to its current target, but only while
 * the target's distance lies between two configured bounds. The outer constructor squares the min
 * and max ranges once. The inner goal compares each distance result against these squared bounds,
 * caches a destination when starting, and hands it to the navigation in d().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = {"moveWithin"}, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private double minRangeSq, maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1);

        // The defaults are 10 and 32, giving minRangeSq = 100 and maxRangeSq = 1024. A range of 5
        // would give 25.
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
        return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
        private final EntityCreature mob;
        @Nullable
        private EntityLiving target;
        private double wantedX;
        private double wantedY;
        private double wantedZ;

        public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            this.mob = mob;
            // Only the Type.a flag is claimed.
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        @Override
        public boolean b() {
            // The target is refreshed on every b() call and cached for c() and d().
            this.target = this.mob.O_();
            if (this.target == null) {
                return false;
            } else {
                double distance = this.target.g(this.mob);
                // The bounds are inclusive: a distance equal to 100 or 1024 under the defaults
                // still lets the goal proceed.
                if (distance < minRangeSq || distance > maxRangeSq) { // is target either closer or farther than min/max range?
                    // outside the range, don't try to move
                    return false;
                }

                // DefaultRandomPos gets the arguments 16 and 7 relative to target.dt(). A null
                // result means no usable spot was found, so the goal declines to start.
                Vec3D moveTo = DefaultRandomPos.a(this.mob, 16, 7, this.target.dt(), 1.5707963705062866);
                if (moveTo == null) { // if we don't know where to go
                    return false;
                } else {
                    // The destination is fixed when b() succeeds. d() uses these coordinates, so
                    // the mob heads for that chosen spot even if the target moves.
                    this.wantedX = moveTo.d;
                    this.wantedY = moveTo.e;
                    this.wantedZ = moveTo.f;
                    return true;
                }
            }

        }

        @Override
        public boolean c() {
            // The goal keeps going only while P().k() is false, a target is cached, target.bL()
            // holds, and the distance stays inside the same inclusive squared bounds.
            if (!this.mob.P().k() && this.target != null && this.target.bL()) {
                double distance = this.target.g(this.mob);
                if (distance < minRangeSq || distance > maxRangeSq) { // is target either closer or farther than min/max range?
                    // outside the range
                    return false;
                } else {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void e() {
            // Clearing the target means a stale reference is never reused; b() fetches a fresh
            // one.
            this.target = null;
        }

        @Override
        public void d() {
            this.mob.P().a(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
        }

    }

}
