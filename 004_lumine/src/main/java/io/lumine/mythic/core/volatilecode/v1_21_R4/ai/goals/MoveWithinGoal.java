/*
 * Defines an AI goal that picks a random position and moves toward it while the mob's target stays
 * within a band of distance. The constructor turns the configured ranges into squared bounds. The
 * inner goal's b() picks and stores the position, d() issues the move to it, c() keeps rechecking
 * the band and target, and e() clears the target. Both range bounds are inclusive.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = { "moveWithin" }, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    // Passed unchanged as the speed in every move issued by d().
    private double speedModifier;
    // Squared once here so the range checks compare target.g(mob) against it directly; the default
    // range of 10 becomes 100.
    private double minRangeSq;
    // The default max range of 32 is stored as 1024.
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0D);
        // Aliases include range, r, distance and d; if none is set, the bound is 10.
        double minRange = mlc.getDouble(new String[] { "minrange", "minrange", "range", "r", "distance", "d" }, 10.0D);
        double maxRange = mlc.getDouble(new String[] { "maxrange", "maxrange", "maxr" }, 32.0D);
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
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean b() {
            // Re-reads the target on every call, so a target change is picked up the next time
            // this runs.
            this.target = this.mob.e();
            if (this.target == null) {
                return false;
            } else {
                double distance = this.target.g(this.mob);
                // Both bounds are inclusive. With the defaults, values of 100 and 1024 pass, while
                // 99.9 and 1024.1 return false.
                if (!(distance < MoveWithinGoal.this.minRangeSq) && !(distance > MoveWithinGoal.this.maxRangeSq)) {
                    // 1.5707964F is π/2 as a float. The search uses 16 and 7 as its integer bounds
                    // and is aimed using target.dt().
                    Vec3D moveTo = DefaultRandomPos.a(this.mob, 16, 7, this.target.dt(), 1.5707964F);
                    // If no position is found, the goal does not start, and the wanted coordinates
                    // keep their old values.
                    if (moveTo == null) {
                        return false;
                    } else {
                        this.wantedX = moveTo.d;
                        this.wantedY = moveTo.e;
                        this.wantedZ = moveTo.f;
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        public boolean c() {
            // Returns false if N().k() is true, if the target has been cleared to null, or if
            // target.bJ() is false. Only after these checks does it repeat the inclusive range
            // test.
            if (!this.mob.N().k() && this.target != null && this.target.bJ()) {
                double distance = this.target.g(this.mob);
                return !(distance < MoveWithinGoal.this.minRangeSq) && !(distance > MoveWithinGoal.this.maxRangeSq);
            } else {
                return false;
            }
        }

        public void e() {
            // Dropping the reference makes c() return false until b() assigns a target again.
            this.target = null;
        }

        public void d() {
            // Uses the coordinates stored by the last b() call that returned true.
            this.mob.N().a(this.wantedX, this.wantedY, this.wantedZ, MoveWithinGoal.this.speedModifier);
        }
    }
}
