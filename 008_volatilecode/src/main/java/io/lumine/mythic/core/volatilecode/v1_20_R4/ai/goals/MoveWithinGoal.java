/*
 * Provides the moveWithin AI goal, which moves a creature toward its target only while the target
 * is between a minimum and a maximum distance. The constructor squares both ranges once, and the
 * inner goal compares them with distanceToSqr. a() takes the target from p(), checks the distance
 * band, finds a random position toward the target and stores it as wantedX, wantedY and wantedZ.
 * c() sends the navigation from K() to that point, and canUse holds only while navigation is
 * unfinished and the target is in the band with bD() true.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R4.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

@MythicAIGoal(
        name = "moveWithinDistanceOfTarget",
        aliases = {
                "moveWithin"
        },
        description = "Moves towards the target to be within a certain range"

)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;

    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1d);
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10d);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32d);
        minRangeSq = minRange * minRange;
        // The defaults give 100 and 1024, so a target 5 blocks off (25) is too close, one 20 off
        // (400) is in the band and one 40 off (1600) is too far; both ends are inclusive.
        maxRangeSq = maxRange * maxRange;
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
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
            
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        public boolean a() {
            target = mob.p();

            if (target == null) {
                return false;
            }

            double distance = target.distanceToSqr(mob);
            
            if (distance < minRangeSq || distance > maxRangeSq) {
                return false;
            }

            // The search can return null when it finds no position, and then a() returns false.
            Vec3 moveTo = DefaultRandomPos.getPosTowards(mob, 16, 7, target.dn(), (double)1.5707964f);
            if (moveTo == null) {
                return false;
            }
            wantedX = moveTo.c;
            wantedY = moveTo.d;
            wantedZ = moveTo.e;
            return true;
        }

        public boolean canUse() {
            // Returns false once the navigation reports it is done, before any target check is
            // made.
            if (mob.K().isDone()) {
                return false;
            } else if (target == null || !target.bD()) {
                return false;
            }

            double distance = target.distanceToSqr(mob);
            if (distance < minRangeSq || distance > maxRangeSq) {
                return false;
            }
            
            return true;
        }

        public void start() {
            // Keeps the target picked by a(), so canUse can check it while the goal runs.
        }

        public void stop() {
            // Clearing the target makes canUse fail until a() picks a new one.
            this.target = null;
        }

        public void c() {
            // Moves to the point stored by the last successful a(), at speedModifier.
            mob.K().moveTo(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
        }
    }
}
