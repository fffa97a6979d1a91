/*
 * Moves a mob to a random point in the direction of its target, but only while the target's
 * distance lies between a configured minimum and maximum. The constructor squares both ranges so
 * they can be compared directly with squared distances. canUse picks the destination, start sends
 * the navigator there, and canContinueToUse keeps the goal running while the path is unfinished,
 * the target is alive and the distance stays inside the band.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

@MythicAIGoal(
        name = "moveWithinDistanceOfTarget",
        aliases = "moveWithin",
        description = "Moves towards the target to be within a certain range"
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    /**
     * Stored squared so checks avoid a square root; the defaults of 10 and 32 become 100 and 1024.
     */
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0);
        // The repeated "minrange" and "maxrange" keys in these two lists change nothing; the first
        // key that matches wins.
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10.0);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32.0);
        this.minRangeSq = minRange * minRange;
        this.maxRangeSq = maxRange * maxRange;
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new MoveWithinGoal.MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    public class MoveWithinDistanceOfTargetGoal extends Goal {

        private final PathfinderMob mob;

        @Nullable
        private LivingEntity target;
        private double wantedX;
        private double wantedY;
        private double wantedZ;

        public MoveWithinDistanceOfTargetGoal(PathfinderMob mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean canUse() {
            // The target is captured here and reused by canContinueToUse until stop clears it.
            this.target = this.mob.getTarget();
            if (this.target == null) {
                return false;
            } else {
                double distance = this.target.distanceToSqr(this.mob);
                // Proceeds only when the squared distance d satisfies minRangeSq ≤ d ≤ maxRangeSq.
                // With the defaults, a target 20 blocks away gives 400, which is inside the band,
                // while 5 blocks gives 25, which is too close.
                if (!(distance < MoveWithinGoal.this.minRangeSq) && !(distance > MoveWithinGoal.this.maxRangeSq)) {
                    // Picks a random reachable position up to 16 blocks horizontally and 7
                    // vertically from the mob, biased toward the target. It can return null when
                    // no candidate is found, which cancels the start.
                    Vec3 moveTo = DefaultRandomPos.getPosTowards(this.mob, 16, 7, this.target.position(), 1.5707963705062866D);
                    if (moveTo == null) {
                        return false;
                    } else {
                        this.wantedX = moveTo.x;
                        this.wantedY = moveTo.y;
                        this.wantedZ = moveTo.z;
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        public boolean canContinueToUse() {
            // Ends once navigation finishes, the target is gone or dead, or the target leaves the
            // distance band.
            if (!this.mob.getNavigation().isDone() && this.target != null && this.target.isAlive()) {
                double distance = this.target.distanceToSqr(this.mob);
                return !(distance < MoveWithinGoal.this.minRangeSq) && !(distance > MoveWithinGoal.this.maxRangeSq);
            } else {
                return false;
            }
        }

        public void stop() {
            this.target = null;
        }

        public void start() {
            // Moves to the point chosen in canUse, so the destination is not refreshed while the
            // goal runs.
            this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
        }
    }
}
