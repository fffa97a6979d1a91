/*
 * Registers a custom goal that moves a creature toward a random position chosen relative to its
 * target. It acts only while the value from target.g(mob) lies between the squared minimum and
 * maximum ranges. The constructor squares both ranges once so the inner goal compares against them
 * directly. The inner goal picks a destination in b() and stores it in wantedX, wantedY and
 * wantedZ. d() passes that destination with speedModifier to this.mob.S().a, c() repeats the range
 * test, and e() clears the target.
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
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

@MythicAIGoal(
	name = "moveWithinDistanceOfTarget",
	aliases = {"moveWithin"},
	description = "Moves towards the target to be within a certain range"	
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private double minRangeSq;
	private double maxRangeSq;
	
    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speedModifier = mlc.getDouble(new String[] {"speed","s"}, 1);
        // With the defaults, minRangeSq is 10*10 = 100 and maxRangeSq is 32*32 = 1024. A g value
        // of 50 fails the minimum test, 500 passes, and 2000 fails the maximum.
        double minRange = mlc.getDouble(new String[] {"minrange","minrange","range","r","distance","d"}, 10);
        double maxRange = mlc.getDouble(new String[] {"maxrange","maxrange","maxr"}, 32);
        minRangeSq = minRange*minRange;
        maxRangeSq = maxRange*maxRange;
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityCreature mob = PathfinderHolder.getNMSEntity(entity);
        return new MoveWithinDistanceOfTargetGoal(mob);
    }

    public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
        private final EntityCreature mob;
        /**
         * Set in b() from this.mob.e(), checked for null in c(), and cleared in e().
         */
        @Nullable
        private EntityLiving target;
        /**
         * Destination picked in b(). d() sends these same values, unchanged, every time it runs.
         */
        private double wantedX;
        private double wantedY;
        private double wantedZ;

        public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            this.mob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        /**
         * Fails if there is no target, if the range test fails, or if DefaultRandomPos.a returns
         * null. In every failing case the previous wanted coordinates are left untouched.
         */
        public boolean b() {
            this.target = this.mob.e();
            if (this.target == null) {
                return false;
            } else {
            	double distance = this.target.g(this.mob);
                if (distance < minRangeSq || distance > maxRangeSq) return false;
                Vec3D moveTo = DefaultRandomPos.a(this.mob, 16, 7, this.target.dv(), 1.5707963705062866D);
                if (moveTo == null) {
                    return false;
                } else {
                    this.wantedX = moveTo.d;
                    this.wantedY = moveTo.e;
                    this.wantedZ = moveTo.f;
                    return true;
                }
            }
        }

        public boolean c() {
            // Continues only while this.mob.S().l() is false, the target is set, target.bO() is
            // true and the range test still holds. The destination itself is not recomputed here.
            if (!this.mob.S().l() && this.target != null && this.target.bO()) {
            	double distance = this.target.g(this.mob);
                if (distance < minRangeSq || distance > maxRangeSq) return false;
            	return true;
            } else {
                return false;
            }
        }

        /**
         * Dropping the target means the next b() must fetch it again from this.mob.e().
         */
        public void e() {
            this.target = null;
        }

        public void d() {
            this.mob.S().a(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
        }
    }
    
}
