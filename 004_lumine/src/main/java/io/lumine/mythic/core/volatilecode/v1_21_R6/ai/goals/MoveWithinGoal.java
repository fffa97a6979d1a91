/*
 * Makes a creature move to a random position while its target sits within a configured distance
 * band. The ranges are squared once in the constructor and then compared with target.g(mob). The
 * inner goal picks a destination in b() and passes it to mob.S().a in d(). It keeps running in c()
 * while mob.S().l() is false and the target stays within the band, and it clears the target in
 * e().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = "moveWithin", description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10D);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32D);
        // With the defaults, a minRange of 10 and a maxRange of 32 give 100 and 1024.
        this.minRangeSq = minRange * minRange;
        this.maxRangeSq = maxRange * maxRange;
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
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
            this.target = mob.e();
            if (this.target == null) {
                return false;
            } else {
                double distance = this.target.g(this.mob);
                // Only values inside the band are accepted, bounds included. With 100 and 1024 as
                // the bounds, both 100 and 1024 pass, while 99 or 1025 fail.
                if (!(distance < minRangeSq) && !(distance > maxRangeSq)) {
                    // A null result from DefaultRandomPos means no destination was found, so the
                    // goal does not start. Otherwise the coordinates are stored for d().
                    Vec3D moveTo = DefaultRandomPos.a(this.mob, 16, 7, this.target.dD(), 1.5707963705062866);
                    if (moveTo == null) {
                        return false;
                    } else {
                        this.wantedX = moveTo.g;
                        this.wantedY = moveTo.h;
                        this.wantedZ = moveTo.i;
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        public boolean c() {
            // The goal stops once mob.S().l() is true, the target is gone, target.bX() fails, or
            // the target leaves the band.
            if (!this.mob.S().l() && this.target != null && this.target.bX()) {
                double distance = this.target.g(this.mob);
                return !(distance < MoveWithinGoal.this.minRangeSq) && !(distance > MoveWithinGoal.this.maxRangeSq);
            } else {
                return false;
            }
        }

        public void e() {
            // Clearing the target here means the next b() has to fetch it again from mob.e().
            this.target = null;
        }

        public void d() {
            this.mob.S().a(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
        }
    }
}
